package com.quanotra.baselivewallpaper.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * Sets the layout a subclass names as the content view, then hands over to its initial().
 */
public abstract class BaseActivity extends Activity {

	public abstract int getXmlLayoutFile();

	public abstract void initial();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getXmlLayoutFile());
		initial();
	}
}
