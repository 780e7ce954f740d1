/*
 * Short event identifiers for messages passed around the app, grouped by thousands: the 1000s for
 * network, GPS and WPS info, the 2000s for errors, the 3000s for customer, order, cost, mileage,
 * map and location replies, and 4000 for service setup.
 */
package com.calsavan.common;

/**
 * @warning 전역적으로 사용되는 사시지들을 정의해둔 클래스
 *
 */
public class QPTC {
    public static final short EVENT_NETWORK_INFO = 1000;
    public static final short EVENT_GPS_INFO = 1001;
    public static final short EVENT_WPS_INFO = 1002;
    public static final short EVENT_NETWORK_ERROR  = 2000;
    public static final short EVENT_ERROR  = 2001;
    public static final short EVENT_CUSTOMER_INFO = 3000;	//고객정보
    public static final short EVENT_SING_CHECK = 3001;
    public static final short EVENT_SING = 3002;
    public static final short EVENT_REQUEST_INFO = 3003;	//오더요청
    public static final short EVENT_COST_INQ = 3004;    // 요금계산
    public static final short EVENT_FINDRIDER_INFO = 3005;	//라이터 배차 응답
    public static final short EVENT_MILAGE_INFO = 3006;	//마일리지 정보
    public static final short EVENT_MILAGE_LIST = 3007; //마일리지 목록
    public static final short EVENT_ORDER_INFO = 3008; //주문다시처리에 대한 응답
    public static final short EVENT_MAP_MOVE = 3009;
	
    /**
     * These continue the 3000 block. Every id in the class is distinct, so any of them can serve
     * as a switch case label.
     */
    public static final short EVENT_LOCATION0 = 3010; 
    public static final short EVENT_APPVERSION = 3011; 
    public static final short EVENT_MILAGE_DEL = 3012; 
    public static final short EVENT_LOCATION1 = 3013; 
    public static final short EVENT_LOCATION2 = 3014; 
    public static final short EVENT_ORDER_SCROLLING = 3015; 
    public static final short EVENT_ORDER_CANCEL_FINISH = 3016;
    public static final short EVENT_SET_SERVICE = 4000;
}
