/*
 * Stand-in for the QQ sign-in SDK, which no package registry serves (a sign-in service is not rebuilt here). It is on
 * the app's class path as the SDK would be, and stands for the QQ app on the phone: login answers the identity of the
 * QQ user signed in there (openid, nickname, head) on the main thread, or the failure when nobody is signed in (QQ
 * missing, or the user refused). Who is signed in is set with signIn.
 */
package com.rensarix.stubs;

import android.os.Handler;
import android.os.Looper;

public class QQSignIn {
    public interface Listener {
        void onComplete(String openid, String nickname, String head);

        void onError();
    }

    private static String[] user;

    /** The QQ user signed in on the phone; a null openid signs out. */
    public static void signIn(String openid, String nickname, String head) {
        user = openid == null ? null : new String[]{openid, nickname, head};
    }

    public static void login(final Listener listener) {
        final String[] answer = user;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (answer == null) {
                    listener.onError();
                } else {
                    listener.onComplete(answer[0], answer[1], answer[2]);
                }
            }
        });
    }
}
