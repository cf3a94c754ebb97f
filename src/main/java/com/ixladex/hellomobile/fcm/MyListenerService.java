package com.ixladex.hellomobile.fcm;

import android.content.Intent;
import android.os.Bundle;

import com.pririra.launcher.PririraConstants;
import com.pririra.launcher.FCCIntentService;
import com.pririra.launcher.LauncherLinker;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixladex.hellomobile.f.UrlConfig;

import java.util.Map;

/**
 * <P>
 * GCM Push 메세지를 핸들링하는 서비스
 * </p>
 * 
 */
public class MyListenerService extends FirebaseMessagingService {
    private LauncherLinker linker = null;

    /**
     * <P>
     * GCM Push 메세지를 처리
     * </p>
     *
     */
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		// The data map is copied into an intent so LauncherLinker can inspect it; messages it does
		// not claim are ignored here.
		Intent intent = new Intent(getApplicationContext(), FCCIntentService.class); // Service 에 보낼 Intent 선언
	    intent.setAction("com.google.android.c2dm.intent.RECEIVE"); // Gcm 메세지 처리를 위한 고정값 입력
	    Bundle map = new Bundle(); // Message 데이터를 담을 Bundle
	    Map<String, String> data = remoteMessage.getData();
	    
	    // Map 콜렉션을 Bundle 에 저장한다.
	    for (Map.Entry<String, String> entry : data.entrySet()) {
    		map.putString(entry.getKey(), entry.getValue());
    	}
	    
		intent.putExtras(map); // Service 로 보낼 Intent 에 Message 저장

		// One linker per service instance, shared by onMessageReceived and onNewToken.
		if(linker == null) { // Linker 객체 생성
            linker = new LauncherLinker(getApplicationContext());
        }
		
		// FCC Push 메세지인지 확인한다.
		if (linker.isCloudMessageForFCC(intent)) {
			// FCC Push 메세지라면 그 처리를 시작한다.
            linker.runPririraService(intent);
        }
	}
	/**
	 * <P>
	 * Token 재 등록되었을 때 입력받는 메소드
	 * </p>
	 *
	 */
	@Override
	public void onNewToken(String gcmToken){
		super.onNewToken(gcmToken);

		//사용자 약관동의 여부 확인
		String strUserAgreements = UrlConfig.getUserAgreements(getApplicationContext());

		// The SDK is initialised only when the stored agreement flag is exactly "Y"; null or any
		// other value skips it.
		if(strUserAgreements != null && strUserAgreements.equals("Y") ){
			if(linker == null) {
				linker = new LauncherLinker(getApplicationContext());
			}
			linker.initPririraSDK("YOUR_PRIRIRA_APP_ID", PririraConstants.PRIRIRA_PRODUCTION_SERVER);
		}
	}
}
