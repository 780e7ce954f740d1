/*
 * Static helpers for location, device state, formatting and preferences. Coordinates move between
 * degrees and ints holding micro-degree offsets from 33 and 125, and distances are approximated in
 * meters. Other helpers read Android services, format phone, money and rider numbers, decode a
 * four-character pay type string, pick a Hangul initial and keep a restart flag.
 */
package com.calsavan.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.regex.Pattern;

public class Util {
	public static final double PI = 3.1415926538979324;
	/**
	 * Used as meters per degree of latitude, and per degree of longitude once scaled by the cosine
	 * of the latitude.
	 */
	public static final double EQUATOR = 111317.0997;

	/**
	 * Stores latitude as an int micro-degree offset from 33, so 37.5 gives 4500000; the cast
	 * truncates toward zero.
	 */
	public static int getLatitude(double lat){ //y
		return (int)((lat-33)*1000000);
	}

	public static int getLongitude(double lon){ //x
		return (int)((lon-125)*1000000);
	}

	public static double getLatitude(int nY){ //y
		return nY/1000000.0 + 33;
	}

	public static double getLongitude(int nX){ //x
		return nX/1000000.0 + 125;
	}
	
	/**
	 * Flat-earth distance in meters, with x as longitude and y as latitude, scaling the longitude
	 * difference by the cosine of the first point's latitude. With equal longitudes, a latitude
	 * change of 0.001 gives 0.001 * 111317.0997 = 111.
	 */
	public static int ComparePositionRange(double x1,double y1,double x2, double y2) {
		double x = EQUATOR*Math.cos(PI*y1/180);
		double tempX = (x2 - x1) * x;
		double tempY = (y2 - y1) * EQUATOR;

		return (int)Math.sqrt(tempX * tempX + tempY * tempY);
	}
	
	public static int ComparePositionRange(long x1,long y1,long x2, long y2) {

		double xx1 = x1/1000000.0 + 125;
		double yy1 = y1/1000000.0 + 33;
		double xx2 = x2/1000000.0 + 125;
		double yy2 = y2/1000000.0 + 33;

		float xxx = (float)(EQUATOR*Math.cos(PI*yy1/180));
		double temX = (xx2 - xx1) * xxx;
		double temY = (yy2 - yy1) * EQUATOR;

		return (int)(float)Math.sqrt(temX * temX + temY * temY);
	}

	// GPS가 켜져있는지 여부
	public static boolean isGps(Context context) {
		LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	// GPS 설정
	public static void settingGps(Context context) {
		Intent i = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);

		// Needed so the settings screen can be started from a context that is not an Activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	//	전화번호 얻기(+82),(0)을 붙여주어야 함
	public static String getPhoneNumber(Context context) {
		TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String PhoneNum = mTelephonyMgr.getLine1Number();
		if (PhoneNum == null) PhoneNum = "";
		// A null line number becomes empty, and "+82" becomes a leading 0, so "+821012345678"
		// turns into "01012345678".
		return PhoneNum.replace("+82", "0");  
	}


	public static String formatMoney(int nMoney) {

		NumberFormat nf = NumberFormat.getNumberInstance();
		// An int has no fraction, so the output shows only locale digit grouping, such as 12,000
		// where commas group.
		nf.setMaximumFractionDigits(3); // 소수점 3자리
		return nf.format(nMoney);
	}
	
	public static int getVersionCode(Context context) {
		int nVersionCode = 0;
		String pkName = context.getApplicationInfo().packageName;
		try {
			nVersionCode =  context.getPackageManager().getPackageInfo(pkName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {

		}

		return nVersionCode;
	}

	public static String getVersionName(Context context) {
		String strVersionName = "";
		String pkName = context.getApplicationInfo().packageName;
		try {
			strVersionName =  context.getPackageManager().getPackageInfo(pkName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}

		return strVersionName;
	}

	public static int getODate() {
		Calendar c = Calendar.getInstance();
		int year = c.get(java.util.Calendar.YEAR);
		int month = c.get(java.util.Calendar.MONTH) + 1;
		int day = c.get(java.util.Calendar.DATE);

		// Packs today's local date as year, month and day digits. One is added to the month
		// because Calendar.MONTH counts from zero.
		return (year * 10000) + (month * 100) + day;
	}
	
	public static String pad(int c) {
		// Pads only single digits: 7 gives "07", while 12 stays "12".
		return (c >= 10) ? String.valueOf(c) : "0" + String.valueOf(c);
	}

	public static String getTelNum(String phone) {
		//전화번호는 최소 8자리 - 4자리
		String retNum = "";
		String phone1 = phone.replace("-","").replace(" ", ""); 
		int len = phone1.length();
		
		// Nine to twelve digits get three groups, five to eight digits get two, and any other
		// length returns an empty string.
		if( len < 13 && len > 8) {
			
			String strTel = "";
			// The first group keeps two digits after a "02" prefix, four after "050", and three
			// otherwise.
			if(phone1.substring(0,2).equalsIgnoreCase("02")){	//02-XXX-XXXX
				strTel = phone1.substring(0,2)+"-"+phone1.substring(2, len);
			}else if(phone1.substring(0,3).equalsIgnoreCase("050")){
				strTel = phone1.substring(0,4)+"-"+phone1.substring(4, len);
			}else {
				// 010-XXX-XXXX
				strTel = phone1.substring(0,3)+"-"+phone1.substring(3,(len==10)? 6:7)+phone1.substring(len-4, len); 
			}
			
			// Drops the last four characters of strTel and appends a dash and the last four
			// digits, so "01012345678" gives "010-1234-5678".
			retNum = strTel.substring(0,strTel.length()-4)+"-"+phone1.substring(len-4, len);
		}else if (len <= 8 && len > 4) {
			// Seven digits split 3-4, so "1234567" gives "123-4567"; eight digits split 4-4.
			retNum = phone1.substring(0,(len==7)? 3:4)+"-"+phone1.substring(len-4, len); 
		}
		
		return retNum;
	}

	public static String getRiderNumFormat(int rCoNum, int rOwnerCoNum, int iRnum) {
		
		// Values under 1000 print as three zero-padded digits, so rCoNum 5 and iRnum 42 give
		// "005-042".
		return String.format("%d%d%d-%d%d%d", 
								rCoNum/100, (rCoNum%100)/10,rCoNum%10,
								iRnum/100, (iRnum%100)/10,iRnum%10);
	}
	
	
	public static boolean getAppReStart(Context context){
		// The flag is stored under the key APPRESTART in the private "NewBdManagerPrefs" file and
		// reads false until it is set.
		SharedPreferences pref = context.getSharedPreferences("NewBdManagerPrefs", Context.MODE_PRIVATE);

        return pref.getBoolean("APPRESTART", false);
	}
	
	public static void setAppReStart(Context context, boolean bReStart){
		SharedPreferences pref  = context.getSharedPreferences("NewBdManagerPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean("APPRESTART", bReStart);
		// commit writes synchronously, so the flag is already stored when this method returns.
		edit.commit();
	}


	// 첫 글자의 초성 (쌍자음은 기본 자음으로)
	public static String getChosung(String name){
		char b = name.length() == 0 ? ' ' : name.charAt(0);
		String chosung = ""; 
		// Hangul syllables start at 44032, and each initial consonant spans 588 code points. '나'
		// (45208) gives (45208 - 44032) / 588 = 2, which is ㄴ, and each doubled consonant shares a
		// case with its plain form. An empty name uses ' ', whose quotient -74 matches no case, so
		// the result is "".
		switch((b - 44032)/588) {
		case 0:
		case 1: chosung = "ㄱ"; break;
		case 2: chosung = "ㄴ"; break;
		case 3:
		case 4: chosung = "ㄷ"; break;
		case 5: chosung = "ㄹ"; break;
		case 6: chosung = "ㅁ"; break;
		case 7:
		case 8: chosung = "ㅂ"; break;
		case 9:
		case 10: chosung = "ㅅ"; break;
		case 11: chosung = "ㅇ"; break;
		case 12:
		case 13: chosung = "ㅈ"; break;
		case 14: chosung = "ㅊ"; break;
		case 15: chosung = "ㅋ"; break;
		case 16: chosung = "ㅌ"; break;
		case 17: chosung = "ㅍ"; break;
		case 18: chosung = "ㅎ"; break;
		}
		return chosung;
	}

	// source 문자열에 finder 문자열이 포함되어 있는지 체크
	public static boolean isMatch(String source, String finder)
    {        
        // Pattern.quote makes finder literal, so regex characters in it match as plain text.
        // matches must cover the whole source, hence the surrounding .*.
        return source.matches(".*"+Pattern.quote(finder) +".*");
    }
	
	//결제수단 표시 
	public static boolean isPayTypeCheck(String paytype, int bit){
		boolean prePay = false;
		
		// Only a four-character string is examined, and bit must be between 0 and 3; "0100" with
		// bit 1 returns true.
		if(paytype.length() == 4){
	        char[] bufChar =  new char[paytype.length()];
			
			paytype.getChars(0, paytype.length(), bufChar, 0);
			if(bufChar[bit]=='1'){
				prePay=true;
			}
		} 
		
		return prePay;
	}
	
	//결제수단 이름
	public static String getPayTypeStr(String paytype){
		String payName = "";
		if(paytype.length() == 0){
			payName = "[현금]";
		}else if(paytype.length() == 4) {
			char[] bufChar =  new char[paytype.length()];
			String[] arrName = {"현금","카드","선불","" };
			
			paytype.getChars(0, paytype.length(), bufChar, 0);
			// Joins the names of positions set to '1' with " , ", so "1100" gives "[현금 , 카드]".
			// Position 3 has an empty name.
			for(int i=0; i<bufChar.length ; i++){
				if(bufChar[i]=='1') {
					if(payName.length() > 0)  payName += " , ";
					
					payName = payName+arrName[i];
				}
			}
            payName = "["+payName+"]";
		} else {
			payName = "[현금]";
		}
		
		return payName;
	}
	
	
	public static String getPhoneModel(){
		
	    return Build.MODEL;
	}
	
	public static boolean isLocationEnable(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		int cntEnable = 0;
	    // 네트워크 프로바이더를 사용 가능한지 여부
		if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			cntEnable++;
		}

		// GPS 프로바이더를 사용 가능한지 여부
	    if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
	    	cntEnable++;
	    }

		// True when either the network provider or the GPS provider is enabled.
		if (cntEnable > 0) {
			return true;
        }

        return false;
	}
}
