package com.rennovio.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.rennovio.android.AppTestCase;
import com.rennovio.android.main.main.ClientActivity;
import com.rennovio.android.main.main.LoginActivity;
import com.rennovio.wms.Android.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class LoginTest extends AppTestCase {
	@Test
	public void rightPasswordOpensTheHomeScreenWithTheMainMenu() {
		ClientActivity home = login();
		List<String> buttons = new ArrayList<>();
		collectButtons(home.getWindow().getDecorView(), buttons);
		assertTrue(buttons.toString(), buttons.toString().contains("Inventory Inquiry"));
	}

	@Test
	public void wrongPasswordIsRefused() {
		addConnection();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.userNameInput, "ADMIN");
		type(login, R.id.passwordInput, "wrong");
		tap(login, R.id.loginButton);
		assertEquals("Invalid UserName or Password", waitForToast());
		assertTrue(server.requestLog().get(0).contains("AuthenticateOnly"));
	}

	private static void collectButtons(View view, List<String> out) {
		if (view instanceof Button)
			out.add(((Button) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectButtons(((ViewGroup) view).getChildAt(i), out);
	}
}
