package com.ixladex.hellomobile;

public interface AgreementCallback {
	void onResult(boolean isAgreePermission, boolean isAgreeDrawOverlays);
}
