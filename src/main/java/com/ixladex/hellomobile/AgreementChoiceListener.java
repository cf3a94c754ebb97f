package com.ixladex.hellomobile;

public interface AgreementChoiceListener {
	void onChoice(boolean isAgree);
}
