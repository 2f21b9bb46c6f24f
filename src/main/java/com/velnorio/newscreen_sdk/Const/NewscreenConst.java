package com.velnorio.newscreen_sdk.Const;

/** * @Class			: NewscreenConst * @Description	: 뉴스크린 고정값 관련 class * @img				: 뉴스크린 sdk에서 고정적으로 사용하는 값들을 모아 놓은 곳입니다. 사용에 용의 해주시길 바랍니다.
 */
public class NewscreenConst {
	/******************************************************************************************************************************************************************/
	/*------------------------------ SYSTEM ------------------------------*/
	/*------ 뉴스크린 관련 시스템 ------*/
	private String NS_VERSION = "1.2";
	private String HTTP = "http://api.mediahub.example/v7/";
	private String NEWSCREEN_URL = HTTP + "index.php";		 // 뉴스크린 URL 고정값
	private String NEWSCREEN_APP_INFO_API = HTTP + "api/app/ns_channel_app.php";	 // 단말 정보 수집 API URL 고정값
	private String NEWSCREEN_APP_SETTING_API = HTTP + "api/app/ns_display.php";	 // 뉴스크린 SDK 설정값 API URL 고정값
	private String NEWSCREEN_ON_API = HTTP + "api/app/ns_on.php";	 // 뉴스크린 슬립 모드 단말 패턴 분류용 API URL 고정값
	private String NEWSCREEN_OFF_API = HTTP + "api/app/ns_off.php";	 // 뉴스크린 언락 모드 단말 패턴 분류용 API URL 고정값
	private String NEWSCREEN_SETTING_PAGE = HTTP + "setting/index.php";	 // 뉴스크린 setting URL 고정값
	private int FREQUENCY_LIMIT = 10; // 광고 횟수 제한 값
	private int NS_INIT_LIMIT = 4; // 뉴스크린 초기화 횟수 제한 값
	private int NS_LOAD_LIMIT_TIME = 4; // 뉴스크린 로드 시간 제한 값
	private int NS_LOAD_LIMIT_PERCENT = 80; // 뉴스크린 로드 시간 제한 값 퍼센트형 초기에 비율대비 시간
	private int NS_CLEAR_CACHE_TIME = 4;
	private int NS_CLEAR_HTML_TIME = 60; // 뉴스크린에서 가지고 있는 html 유지 시간
	private int NT_DATA_REFRESH_TIME = 6; // 사용자 뉴스 데이터 갱신 제한 시간
	private int NT_CLEAR_IMAGE_CACHE_TIME = 24; // 뉴스 이미지 캐시 정리 시간
	private int NS_VALID_HTML_LENGTH = 1000; // 유효 하다고 검증하는 html length size
	
	private String NS_LOAD_LIMIT_ENABLE = "Y"; // 뉴스크린 로드 제한 사용 여부
	private String NS_USE = "Y"; // 뉴스크린 사용 여부
	private String NT_USE = "Y"; // 노티바 사용 여부
	private String NS_ON_PATTERN = "Y"; // 패턴 분류시 락화면 ON 여부
	private String NS_ONOFF_DISPLAY = "Y"; // 로그에 락,언락 여부 기록
	
	private Boolean IS_DEBUG_MODE = false; // 디버그 모드 
	private Boolean IS_NT_CACHE = true; // 노티뉴스 이미지 캐시 여부
	
	private String KEY_LOGIN_INFO = "KEY_LOGIN_INFO"; // 사용자 login, signUp 정보 key
	private String KEY_IS_LOCKSCREEN = "KEY_IS_LOCKSCREEN"; // 락스크린 가동 여부 key
	private String KEY_NEWSCREEN_SETTING = "KEY_NEWSCREEN_SETTING"; // 뉴스크린 설정값
	private String KEY_NEWSCREEN_DISPLAY_DATA = "KEY_NEWSCREEN_DISPLAY_DATA"; // 뉴스크린 display 한 정보 날자별 횟수 및 총합
	private String KEY_NEWSCREEN_ARR = "KEY_NEWSCREEN_ARR"; // 뉴스크린 ArrayList
	private String KEY_NEWSCREEN_LOTATION_ARR = "KEY_NEWSCREEN_LOTATION_ARR"; // 뉴스크린 로테이션 ArrayList
	private String KEY_NEWSCREEN_FREQ = "KEY_NEWSCREEN_FREQ"; // 뉴스크린 section 및 시간 횟수 실시간 정보
	private String NEWSCREEN_START_MSG = "뉴스크린이 시작 되었습니다"; // 뉴스크린 서비스 시작 WebView message
	private String NEWSCREEN_END_MSG = "뉴스크린이 종료 되었습니다"; // 뉴스크린 서비스 종료 WebView message
	private String NEWSCREEN_BROADCAST_DATA = "com.velnorio.newscreen.NEWSCREEN_BROADCAST_DATA"; // 뉴스크린 Broadcast Receiver 수신 String
	private String NEWSCREEN_AD_OUTLINK = "N"; // 뉴스크린 광고를 상태바 브라우저 사용 여부
	
	private int AD_COMPLETE = 100; // 광고 받기 Handler 구분 텀
	private int GET_SETTING_COMPLETE = 101;
	private int SEND_APP_INFO_COMPLETE = 102;
	private int GET_HTML_COMPLETE = 103;
	/******************************************************************************************************************************************************************/
	
	/******************************************************************************************************************************************************************/
	/*------ 노티바 관련 시스템 ------*/
	private String NOTISCREEN_NEWS_API = HTTP + "api/app/nt_contents.php";	 // 노티바 서비스에서 사용할 대용량 데이터 URL 고정값
	private String NOTISCREEN_START_MSG = "노티바가 시작 되었습니다 알림바에서 콘텐츠를 제공받으세요"; // 노티바 서비스 시작 WebView message
	private String NOTISCREEN_END_MSG = "노티바가 종료 되었습니다"; // 노티바 서비스 종료 WebView message
	private String NOTISCREEN_BROADCAST_DATA = "com.velnorio.newscreen.NOTISCREEN_BROADCAST_DATA"; // 노티바 Broadcast Receiver 수신 String
	private String NOTISCREEN_BROADCAST_DATA_START_ACTIVITY = "com.velnorio.newscreen.NOTISCREEN_BROADCAST_DATA_START_ACTIVITY"; // 노티바 Broadcast Receiver 수신 String
	private int NT_ROLLING_TIME = 10; // 노티바 롤링 시간
	private int GET_NEWS_DATA_COMPLETE = 200; // 대용량 비동기 통신용 Handler 구분 값
	/******************************************************************************************************************************************************************/

	/**
	 * @method			: getNEWSCREEN_URL
	 * @description		: 뉴스크린 서버 주소 return
	 * @param			:  
	 * @return			: String
	 */
	public String getNEWSCREEN_URL() {
		return NEWSCREEN_URL;
	}

	/**
	 * @method			: getNEWSCREEN_APP_INFO_API
	 * @description		: 단말 정보 수집 API URL return
	 * @param			:  
	 * @return			: String
	 */
	public String getNEWSCREEN_APP_INFO_API() {
		return NEWSCREEN_APP_INFO_API;
	}

	/**
	 * @method			: getNEWSCREEN_APP_SETTING_API
	 * @description		: 뉴스크린 SDK 설정값 API URL return
	 * @param			:  
	 * @return			: String
	 */
	public String getNEWSCREEN_APP_SETTING_API() {
		return NEWSCREEN_APP_SETTING_API;
	}
	
	/**
	 * @method			: getFREQUENCY_LIMIT
	 * @description		: 광고 최대 갯수 return
	 * @param			:  
	 * @return			: int
	 */
	public int getFREQUENCY_LIMIT() {
		return FREQUENCY_LIMIT;
	}
	
	/**
	 * @method			: getNS_INIT_LIMIT
	 * @description		: 뉴스크린 init 제한 return
	 * @param			:  
	 * @return			: int
	 */
	public int getNS_INIT_LIMIT() {
		return NS_INIT_LIMIT;
	}
	
	/**
	 * @method			: getIS_DEBUG_MODE
	 * @description		: 디버그 모드 여부 return
	 * @param			:  
	 * @return			: Boolean
	 */
	public Boolean getIS_DEBUG_MODE() {
		return IS_DEBUG_MODE;
	}
	
	/**
	 * @method			: getKEY_LOGIN_INFO
	 * @description		: 사용자 로그인 데이터 sharedPreference key return 
	 * @param			:  
	 * @return			: String
	 */
	public String getKEY_LOGIN_INFO() {
		return KEY_LOGIN_INFO;
	}
	
	/**
	 * @method			: getKEY_IS_LOCKSCREEN
	 * @description		: 락스크린 가동 여부 key return 
	 * @param			:  
	 * @return			: String
	 */
	public String getKEY_IS_LOCKSCREEN() {
		return KEY_IS_LOCKSCREEN;
	}
	
	/**
	 * @method			: getKEY_NEWSCREEN_SETTING
	 * @description		: 뉴스크린 설정값
	 * @param			:  
	 * @return			: String
	 */
	public String getKEY_NEWSCREEN_SETTING() {
		return KEY_NEWSCREEN_SETTING;
	}
	
	/**
	 * @method			: getKEY_NEWSCREEN_DISPLAY_DATA
	 * @description		: 뉴스크린 display 한 정보 날자별 횟수 및 총합
	 * @param			:  
	 * @return			: String
	 */
	public String getKEY_NEWSCREEN_DISPLAY_DATA() {
		return KEY_NEWSCREEN_DISPLAY_DATA;
	}
	
	/**
	 * @method			: getKEY_NEWSCREEN_ARR
	 * @description		: 뉴스크린 ArrayList
	 * @param			:  
	 * @return			: String
	 */
	public String getKEY_NEWSCREEN_ARR() {
		return KEY_NEWSCREEN_ARR;
	}
	
	/**
	 * @method			: getKEY_NEWSCREEN_LOTATION_ARR
	 * @description		: 뉴스크린 로테이션 ArrayList
	 * @param			:  
	 * @return			: String
	 */
	public String getKEY_NEWSCREEN_LOTATION_ARR() {
		return KEY_NEWSCREEN_LOTATION_ARR;
	}
	
	/**
	 * @method			: getKEY_NEWSCREEN_FREQ
	 * @description		: 뉴스크린 section 및 시간 횟수 실시간 정보
	 * @param			:  
	 * @return			: String
	 */
	public String getKEY_NEWSCREEN_FREQ() {
		return KEY_NEWSCREEN_FREQ;
	}
	
	/**
	 * @method			: getNEWSCREEN_START_MSG
	 * @description		: 뉴스크린 서비스 시작 WebView message return 
	 * @param			:  
	 * @return			: String
	 */
	public String getNEWSCREEN_START_MSG() {
		return NEWSCREEN_START_MSG;
	}
	
	/**
	 * @method			: getNEWSCREEN_END_MSG
	 * @description		: 뉴스크린 서비스 종료 WebView message return 
	 * @param			:  
	 * @return			: String
	 */
	public String getNEWSCREEN_END_MSG() {
		return NEWSCREEN_END_MSG;
	}
	
	/**
	 * @method			: getNEWSCREEN_BROADCAST_DATA
	 * @description		: 뉴스크린 Broadcast Receiver 수신 String return 
	 * @param			:  
	 * @return			: String
	 */
	public String getNEWSCREEN_BROADCAST_DATA() {
		return NEWSCREEN_BROADCAST_DATA;
	}
	
	/**
	 * @method			: getAD_COMPLETE
	 * @description		: 광고 받기 Handler 구분 텀 return 
	 * @param			:  
	 * @return			: int
	 */
	public int getAD_COMPLETE() {
		return AD_COMPLETE;
	}
	
	/**
	 * @method			: getGET_SETTING_COMPLETE
	 * @description		: 뉴스크린 설정값 로딩 완룐 Handler return 
	 * @param			:  
	 * @return			: int
	 */
	public int getGET_SETTING_COMPLETE() {
		return GET_SETTING_COMPLETE;
	}
	
	/**
	 * @method			: getSEND_APP_INFO_COMPLETE
	 * @description		: 뉴스크린 단말 정보 수집 완룐 Handler return 
	 * @param			:  
	 * @return			: int
	 */
	public int getSEND_APP_INFO_COMPLETE() {
		return SEND_APP_INFO_COMPLETE;
	}
	
	/**
	 * @method			: getNEWSCREEN_AD_OUTLINK
	 * @description		: 뉴스크린 광고를 상태바 브라우저 사용 여부 return
	 * @param			:  
	 * @return			: String
	 */
	public String getNEWSCREEN_AD_OUTLINK() {
		return NEWSCREEN_AD_OUTLINK;
	}
	
	/**
	 * @method			: getNS_LOAD_LIMIT_TIME
	 * @description		: 뉴스크린 로드 시간 제한 값 return
	 * @param			:  
	 * @return			: int
	 */
	public int getNS_LOAD_LIMIT_TIME() {
		return NS_LOAD_LIMIT_TIME;
	}
	
	/**
	 * @method			: getNS_LOAD_LIMIT_ENABLE
	 * @description		: 뉴스크린 로드 제한 사용 여부 return
	 * @param			:  
	 * @return			: String
	 */
	public String getNS_LOAD_LIMIT_ENABLE() {
		return NS_LOAD_LIMIT_ENABLE;
	}
	
	/**
	 * @method			: getNEWSCREEN_ON_API
	 * @description		: 뉴스크린 슬립 모드 단말 패턴 분류용 API URL return
	 * @param			:  
	 * @return			: String
	 */
	public String getNEWSCREEN_ON_API() {
		return NEWSCREEN_ON_API;
	}
	
	/**
	 * @method			: getNEWSCREEN_OFF_API
	 * @description		: 뉴스크린 언락 모드 단말 패턴 분류용 API URL return
	 * @param			:  
	 * @return			: String
	 */
	public String getNEWSCREEN_OFF_API() {
		return NEWSCREEN_OFF_API;
	}
	
	/**
	 * @method			: getNS_CLEAR_CACHE_TIME
	 * @description		: 뉴스크린 캐시 정리 시간 return
	 * @param			:  
	 * @return			: int
	 */
	public int getNS_CLEAR_CACHE_TIME() {
		return NS_CLEAR_CACHE_TIME;
	}
	
	/**
	 * @method			: getNOTISCREEN_NEWS_API
	 * @description		: 노티바 서비스에서 사용할 대용량 데이터 URL return
	 * @param			:  
	 * @return			: String
	 */
	public String getNOTISCREEN_NEWS_API() {
		return NOTISCREEN_NEWS_API;
	}
	
	/**
	 * @method			: getNOTISCREEN_START_MSG
	 * @description		: 노티바 서비스 시작 WebView message return
	 * @param			:  
	 * @return			: String
	 */
	public String getNOTISCREEN_START_MSG() {
		return NOTISCREEN_START_MSG;
	}
	
	/**
	 * @method			: getNOTISCREEN_END_MSG
	 * @description		: 노티바 서비스 종료 WebView message return
	 * @param			:  
	 * @return			: String
	 */
	public String getNOTISCREEN_END_MSG() {
		return NOTISCREEN_END_MSG;
	}
	
	/**
	 * @method			: getNT_ROLLING_TIME
	 * @description		: 노티바 롤링 시간 return
	 * @param			:  
	 * @return			: int
	 */
	public int getNT_ROLLING_TIME() {
		return NT_ROLLING_TIME;
	}
	
	/**
	 * @method			: getGET_NEWS_DATA_COMPLETE
	 * @description		: 대용량 비동기 통신용 Handler return 
	 * @param			:  
	 * @return			: int
	 */
	public int getGET_NEWS_DATA_COMPLETE() {
		return GET_NEWS_DATA_COMPLETE;
	}

	/**
	 * @method			: getNS_USE
	 * @description		: 뉴스크린 사용 여부 return
	 * @param			:  
	 * @return			: String
	 */
	public String getNS_USE() {
		return NS_USE;
	}
	
	/**
	 * @method			: getNT_USE
	 * @description		: 노티바 사용 여부 return 
	 * @param			:  
	 * @return			: String
	 */
	public String getNT_USE() {
		return NT_USE;
	}
	
	/**
	 * @method			: getNOTISCREEN_BROADCAST_DATA
	 * @description		: 노티바 Broadcast Receiver 수신 String
	 * @param			:  
	 * @return			: String
	 */
	public String getNOTISCREEN_BROADCAST_DATA() {
		return NOTISCREEN_BROADCAST_DATA;
	}

	/**
	 * @method			: getNS_ON_PATTERN
	 * @description		: 패턴 분류시 락화면 ON 여부 
	 * @param			:  
	 * @return			: String
	 */
	public String getNS_ON_PATTERN() {
		return NS_ON_PATTERN;
	}

	/**
	 * @method			: getNS_ONOFF_DISPLAY
	 * @description		: 로그에 락,언락 여부 기록
	 * @param			:  
	 * @return			: String
	 */
	public String getNS_ONOFF_DISPLAY() {
		return NS_ONOFF_DISPLAY;
	}
	
	/**
	 * @method			: getNEWSCREEN_SETTING_PAGE
	 * @description		: 뉴스크린 setting URL return
	 * @param			:  
	 * @return			: String
	 */
	public String getNEWSCREEN_SETTING_PAGE() {
		return NEWSCREEN_SETTING_PAGE;
	}

	/**
	 * @method			: getNT_DATA_REFRESH_TIME
	 * @description		: 사용자 뉴스 데이터 갱신 제한 시간 return
	 * @param			:  
	 * @return			: int
	 */
	public int getNT_DATA_REFRESH_TIME() {
		return NT_DATA_REFRESH_TIME;
	}

	/**
	 * @method			: getNS_VERSION
	 * @description		: 뉴스크린 버젼 정보 return
	 * @param			:  
	 * @return			: String
	 */
	public String getNS_VERSION() {
		return NS_VERSION;
	}

	/**
	 * @method			: getIS_NT_CACHE
	 * @description		: 노티뉴스 이미지 캐시 여부 return
	 * @param			:  
	 * @return			: Boolean
	 */
	public Boolean getIS_NT_CACHE() {
		return IS_NT_CACHE;
	}

	/**
	 * @method			: getGET_HTML_COMPLETE
	 * @description		: gethtml handler name
	 * @param			:  
	 * @return			: int
	 */
	public int getGET_HTML_COMPLETE() {
		return GET_HTML_COMPLETE;
	}

	/**
	 * @method			: getNS_CLEAR_HTML_TIME
	 * @description		: 뉴스크린에서 가지고 있는 html 유지 시간
	 * @param			:  
	 * @return			: int
	 */
	public int getNS_CLEAR_HTML_TIME() {
		return NS_CLEAR_HTML_TIME;
	}

	public String getNOTISCREEN_BROADCAST_DATA_START_ACTIVITY() {
		return NOTISCREEN_BROADCAST_DATA_START_ACTIVITY;
	}

	public int getNT_CLEAR_IMAGE_CACHE_TIME() {
		return NT_CLEAR_IMAGE_CACHE_TIME;
	}

	public int getNS_VALID_HTML_LENGTH() {
		return NS_VALID_HTML_LENGTH;
	}

	public int getNS_LOAD_LIMIT_PERCENT() {
		return NS_LOAD_LIMIT_PERCENT;
	}
}
