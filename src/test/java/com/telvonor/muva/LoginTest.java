/*
 * Logs nurse 1 in through the real login screen and checks that home greets her by first name.
 */
package com.telvonor.muva;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void logInOpensHomeWithTheNurse() throws Exception {
        ActivityHome home = Host.logIn("1", "amina.example@example.com", "password1");
        TextView name = (TextView) home.findViewById(R.id.users_name);
        // The name view may hold more words, so only the text before the first space is compared.
        assertEquals("Amina", name.getText().toString().split(" ")[0]);
    }
}
