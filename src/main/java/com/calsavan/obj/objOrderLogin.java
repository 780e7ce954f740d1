package com.calsavan.obj;

public class objOrderLogin {

	/**
	 * Every field starts at zero, empty or false, so a value that is never assigned reads as that
	 * default rather than null.
	 */
	public int coid = 0;							// 매장 아이디 (int)
	public String co_tel = "";				// 매장 전화번호 (string)
	public String co_name = "";				// 매장 이름 (string)
	public String co_address = "";			// 매장 주소 (string)
	public String co_homepage_url = "";		// 매장 홈페이지 주소 (string)
	public int co_xpos = 0;					// 매장 좌표 X (int)
	public int co_ypos = 0;					// 매장 좌표 Y (int)
	public int co_enable_distance = 0;		// 매장 콜센터 기능 활성 거리 (KM) (int)
	public String co_loading_url = "";		// 가맹점 가입 페이지 url (앱 실행 기본 화면 이동 페이지)
	
	public String co_logo_url_big = "";		// 가맹점 데이터 베이스에 있음
	public String co_logo_url_small = "";	// 가맹점 데이터 베이스에 있음 (앱 타이틀 바 표시용)
	public String co_main_color = "";		// 가맹점 데이터 베이스에 있음 (헥사 코드)
	public String co_tab_color = "";		// 가맹점 데이터 베이스에 있음 (헥사 코드)
	public String co_text_color = "";		// 가맹점 데이터 베이스에 있음 (헥사 코드)
	
	public int customer_id = 0;
	
	/**
	 * Stays false until assigned, which reads as an uncertified user.
	 */
	public boolean is_certification = false;	//  false -> 인증 하지 않은 사용자
												//	true -> 인증 된 사용자

}
