/*
 * Result and event codes carried in EventMessage and delivered to EventListener.onEvent.
 * BaseActivity.handleEvent turns error, network and several login codes into alerts and acts on
 * back, exit and destroy codes. Other codes are passed on to subclasses. Each constant lists an
 * int grouped by block, but the constructor does not keep it, so constants are told apart only by
 * identity, name or ordinal.
 */
package com.ixladex.hellomobile.common;

public enum EventCode {
	 /********************************
     *   return value            
     ********************************/    
    
    INVALID_VALUE                (-1),
    S_SUCCESS                    (0),
    E_FAIL                       (-1),
    /**
     * Shows the internal-error alert in BaseActivity.
     */
    E_INTERNAL_ERROR             (-2000),
    E_SYSTEM_CHECK               (-2001),
    E_UNKNOWN_ERROR              (-3000),
    E_INVALID_DATA               (-4000),

    /* file manager error */                      
    E_FILE_NOT_FOUND             (0x00001000),
    E_FILE_OPEN_FAIL             (0x00001001),
    E_FILE_READ_FAIL             (0x00001002),
    E_FILE_WRITE_FAIL            (0x00001003),
                                   
    /* network error */                           
    A_NETWORK_NOT_CONNECTED      (0x00002000),
    A_NETWORK_CHANGED            (0x00002001),
    /**
     * The one network code that handleEvent returns true for without showing an alert.
     */
    A_NETWORK_CONNECTED          (0x00002002),
    A_NETWORK_DISCONNECTED       (0x00002003),
    E_NETWORK_ERROR              (0x00002004),
    E_INTERNAL_SERVER_ERROR      (0x00002005),
    /**
     * Has no case in handleEvent, so it reaches the default true.
     */
    E_NETWORK_PROTOCOL_ERROR     (0x00002006),
    E_NETWORK_TIMEOUT            (0x00002007),
                                
    /********************************
     *    event                   
     ********************************/    

    /* activity life cycle */
    EV_FROM_ROOT_ACTIVITY        (0x00007000),
    EV_UI_REFRESH                (0x00007001),
    EV_UI_RESUME                 (0x00007002),
    EV_UI_PAUSE                  (0x00007003),
    EV_UI_WINDOW_FOCUS_CHANGED   (0x00007004),
    EV_UI_STOP                   (0x00007005),
    EV_UI_START                  (0x00007006),
    EV_UI_RESTART                (0x00007007),
    /**
     * Dismisses dialogs and stops the mask-based receivers.
     */
    EV_UI_ONDESTROY              (0x00007008),
                                   
    EV_UI_BACK_PRESSED           (0x00007050),
    /**
     * onEvent sends this code and the next one to the menu callbacks, with the Menu or MenuItem in
     * payload.
     */
    EV_UI_CREATE_OPTION_MENU     (0x00007051),
    EV_UI_OPTION_ITEM_SELECTED   (0x00007052),
    EV_UI_TAB_PRESSED            (0x00007053),
    EV_UI_TAB_REPRESSED          (0x00007054),
    EV_UI_EDIT_TEXT_BACK_PRESSED (0x00007055),
		
	EV_PLAYLIST_HAS_CHANGED      (0x00007109),

	EV_TALK_MAIN      		   	 (0x0000710A),
    EV_TALK_DETAIL      		 (0x0000710B),
    EV_TALK_SONG      			 (0x0000710C),
    
    EV_HOME_MAIN      			 (0x00007110),
    EV_HOME_FRIEND      		 (0x00007111),
    
    EV_JOIN_SUCCESS      		 (0x00007112),
    EV_JOIN_FAIL      		 	 (0x00007113),
    
    EV_PLAYLIST_MAIN      		 (0x00007114),
    EV_PLAYLIST_NEWPLAYLIST_EDIT      		 (0x00007115),
    EV_PLAYLIST_NEWPLAYLIST_ADDSONG      		 (0x00007116),
    
    
    EV_SETTING_MAIN      		 		  (0x00007117),
    
    EV_SETTING_PHOTO      					 (0x00007108),
    
    EV_SETTING_FRIEND      		 		 (0x00007119),
    EV_SETTING_HELP      		 		 (0x0000711A),
    EV_SETTING_NOTICE      		  		 (0x0000711B),
    EV_SETTING_PROFILE      		  	 (0x0000711C),
    EV_SETTING_NAME      		  		 (0x0000711D),
    EV_SETTING_INTRO      		  		 (0x0000711E),
    EV_SETTING_FACEBOOK      		  	 (0x0000711F),
    EV_SETTING_VERSION      		  	 (0x00007120),
    EV_SETTING_TWITTER      		  	 (0x00007121),
    
    EV_FRIENDS_MAIN      		  	     (0x00007122),
    EV_FRIENDS_DETAIL      		  	 (0x00007123),
    
    EV_REPLY_DIALOG_BACK      		  	 (0x00007124),
    
    /**
     * Finishes the activity through the overriding finish.
     */
    EV_EXIT                      (0x00007200),
    
    /********************************
     *    internal error           
     ********************************/    
    /* request id */              
    I_USER_BACK_KEY              (0x00020000),
    I_USER_FINISH                (0x00020001),
    /**
     * Posted by the loading dialog's back key; handleEvent consumes it without an alert.
     */
    I_LOADING_DLG_CANCEL         (0x00020002),
            
    /* common event     */            
    EV_EDIT_MODE_PLAYLIST_TO_ALL (0x00030000),
    EV_EDIT_MODE_ALL_TO_PLAYLIST (0x00030001),
    EV_EDIT_MODE_DONE            (0x00030002),

	/*
	 * login fail
	 */
	EV_LOGIN_FAIL                 (0x00040000),
	/**
	 * handleEvent shows alerts for this code and for PW, SERVICE, IPIN and RETIRE, as well as
	 * EV_LOGIN_FAIL; the remaining login codes get no alert there.
	 */
	EV_LOGIN_FAIL_ID 			  (0x00040001),
	EV_LOGIN_FAIL_PW 			  (0x00040002),
	EV_LOGIN_FAIL_SERVICE 		  (0x00040003),
	EV_LOGIN_FAIL_IPIN 			  (0x00040004),
	EV_LOGIN_FAIL_YAKGWAN 		  (0x00040005),
	EV_LOGIN_FAIL_RETIRE 		  (0x00040006),
	EV_LOGIN_FAIL_J 		  	  (0x00040007),
	EV_LOGIN_FAIL_I 		  	  (0x00040008),
	EV_LOGIN_FAIL_NP 		  	  (0x00040009),
	
	EV_LOGIN_FAIL_L (	 0x00040010),
	EV_LOGIN_FAIL_P (   0x00040011),
    EV_LOGIN_FAIL_DORMANCY (   0x00040012), /*휴면계정*/
	
	EV_VERION (0x00041000)
	;

	/**
	 * The value is discarded, so INVALID_VALUE and E_FAIL sharing -1 causes no clash.
	 */
	EventCode(int value) {

	}
}
