/*
 * Converts the current device date, shifted by a number of days, into an Islamic date by
 * arithmetic on a Julian day count, and formats it as text. writeIslamicDate calls kuwaiticalendar
 * with adjustment enabled. kuwaiticalendar reads today's Calendar, computes a Julian day number
 * from the Gregorian date, and derives the weekday and the Islamic day, month and year. It returns
 * these in an eight-element array, and gmod supplies a modulo that stays non-negative.
 */
package com.briretor.adaan;

import android.content.Context;

import java.util.Calendar;

public class DateHigri {

	/**
	 * Unlike %, the result stays in [0, m) for positive m: gmod(-3, 7) = ((-3 % 7) + 7) % 7 = (-3
	 * + 7) % 7 = 4.
	 */
	static double gmod(double n, double m) { 
	    return ((n % m) + m) % m;
	}
	
	static double[] kuwaiticalendar(boolean adjust, int methodAdjust)
	{
	 final long dayMillis = 86400000L;
	 Calendar today = Calendar.getInstance();
	 // shift today by the requested number of days
	 if(adjust)
	 {
	  // dayMillis * methodAdjust is cast to int, so it fits only while |methodAdjust| <= 24.
	  // For example, 24 * 86400000 = 2,073,600,000, which is below 2^31 - 1.
	  int adjustmili = (int) (dayMillis * methodAdjust);
	  long todaymili = today.getTimeInMillis() + adjustmili;
	  today.setTimeInMillis(todaymili);
	 }
	 double day   = today.get(Calendar.DAY_OF_MONTH);
	 // Calendar.MONTH is zero-based, hence m = month + 1 below.
	 double month = today.get(Calendar.MONTH);
	 double year  = today.get(Calendar.YEAR); 
	 double m = month + 1;
	 double y = year;
	 // January and February count as months 13 and 14 of the previous year; for example, month
	 // index 0 gives m = 13 with y reduced by one.
	 if (m < 3) { y -= 1; m += 12; }
	 double a = Math.floor(y/100.); 
	 double b = 2-a+Math.floor(a/4.);
	 // b is the Gregorian correction: it is zeroed for years before 1583 and then set by month and
	 // day within 1582.
	 if (y < 1583) b = 0;
	 if (y == 1582) { if(m > 10) b = -10; if (m == 10) { b=0; if(day > 4) b = -10; }}
	 double jd = Math.floor(365.25*(y+4716))+Math.floor(30.6001*(m+1))+day+b-1524;               
	 b = 0;
	 // The Julian day is converted back into day, month and year, which overwrite the values read
	 // from Calendar and fill myRes[0] to myRes[2].
	 if (jd > 2299160) { a = Math.floor((jd-1867216.25)/36524.25); b = 1+a-Math.floor(a/4.); }
	 double bb = jd+b+1524; 
	 double cc = Math.floor((bb-122.1)/365.25);
	 double dd = Math.floor(365.25*cc);
	 double ee = Math.floor((bb-dd)/30.6001);
	 day=(bb-dd)-Math.floor(30.6001*ee);
	 month=ee-1;
	 if (ee>13) {cc=cc+1;month=ee-13;}
	 year=cc-4716;
	 // gmod keeps the Julian-day remainder in 0 to 6 before adding 1, so wd is 1 to 7 and myRes[4]
	 // is 0 to 6.
	 double wd=gmod(jd+1.,7)+1.;
	 double iyear=10631./30.;
	 double epochastro=1948084.;
	 // shift used to calibrate the calendar
	 double shift1=0.1335;
	 // z counts days since epochastro; whole 10631-day cycles are removed first, then j whole
	 // years of iyear days offset by shift1, leaving z as the day within the Islamic year.
	 double z=jd-epochastro;
	 double cyc=Math.floor(z/10631.);
	 z=z-10631*cyc;
	 double j=Math.floor((z-shift1)/iyear);
	 double iy=30*cyc+j;
	 z=z-Math.floor(j*iyear+shift1);
	 // Months are taken as about 29.5 days; im is capped at 12 so the last days of the year do not
	 // spill into a thirteenth month.
	 double im=Math.floor((z+28.5001)/29.5);
	 if(im==13) im=12;
	 double id=z-Math.floor(29.5001*im-29);
	 double [] myRes=new double[8]; 
	 myRes[0]=day;  			//calculated day (CE)
	 myRes[1]=month-1;        	//calculated month (CE)
	 myRes[2]=year;             //calculated year (CE)
	 myRes[3]=jd-1;             //julian date (Absolute day count from 0 JD)   
	 myRes[4]=wd-1;             //weekday number (0=Sunday,1=Monday,2=Tuesday,3=Wednesday,4=Thursday,5=Friday,6=Saturday
	 myRes[5]=id;               //islamic date
	 myRes[6]=im-1;             //islamic month
	 myRes[7]=iy;               //islamic year
	 return myRes;
	}	
		
	/**
	 * Formats today's Islamic date, shifted by methodAdjust days, as "day month year" with the
	 * month name taken from string resources. For example, Islamic day 12 with month index 8 gives
	 * "12 ", then the R.string.ramadan text, a space and the year.
	 */
	static String writeIslamicDate(Context context, int  methodAdjust)
	{
		 
		 String[] dayNames = { "Ahad", "Ithnin", "Thulatha", "Arbiaa", "Khamis", "Jumoah", "Sabt" };
		 String[] iMonthNames={
				  (String) context.getText(R.string.muharram),
				  (String) context.getText(R.string.safar),
				  (String) context.getText(R.string.rabii_1),
				  (String) context.getText(R.string.rabii_2),
				  (String) context.getText(R.string.jumada_1),
				  (String) context.getText(R.string.jumada_2),
				  (String) context.getText(R.string.rajab),
				  (String) context.getText(R.string.shaaban),
				  (String) context.getText(R.string.ramadan),
				  (String) context.getText(R.string.shawwal),
				  (String) context.getText(R.string.dulqiada),
				  (String) context.getText(R.string.dulhijja)
				     };
		 
		 double iDate[]= kuwaiticalendar(true, methodAdjust);
		 
		 // The doubles are truncated to int for display, and the month name is indexed by
		 // myRes[6], which is already zero-based.
		 String outputIslamicDate =new StringBuilder(String.valueOf ((int)iDate[5])).append(" ")
		 		.append(iMonthNames[(int)iDate[6]]).append(" ").append((int)iDate[7]).toString();
		 		
		 
		return outputIslamicDate;
		 
	}
	
}
