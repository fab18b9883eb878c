/*
 * FragmentActivity counterpart of the base activity. It reports its lifecycle to the
 * ITLoginBaseActivityManager singleton and, in onCreate, replaces the manager's auth and login
 * listeners with itself. As a result, callbacks reach whichever base screen was created last. Its
 * empty callback bodies are meant to be overridden.
 */
package com.tencent.itlogin.component;

import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;

import com.tencent.itlogin.network.ITLoginError;
import com.tencent.itlogin.sdk.ITLoginListener;

public class BaseFragmentActivity  extends FragmentActivity  implements ITLoginAuthListener,ITLoginListener  {


    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onPause: resume registers the manager's broadcast receiver on this activity,
        // and pause unregisters it.
        ITLoginBaseActivityManager.getInstance().onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ITLoginBaseActivityManager.getInstance().onActivityPause();
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        ITLoginBaseActivityManager.getInstance().onActivityCreate(this);
        ITLoginBaseActivityManager.getInstance().setITLoginAuthListener(this);
        ITLoginBaseActivityManager.getInstance().setITLoginListener(this);
    }

    @Override
    public void finish() {
        ITLoginBaseActivityManager.getInstance().onActivityFinish();
        super.finish();
    }

    
    
	@Override
	public void onAuthSuccess() {
		
	}

	@Override
	public void onAuthFailure(ITLoginError error) {
	}

	@Override
	public void onLoginSuccess() {
	}

	@Override
	public void onLoginFailure(ITLoginError error) {
	}

	@Override
	public void onLoginCancel() {
	}

	@Override
	public void onFinishLogout(boolean finishLogout) {
	}
    
}
