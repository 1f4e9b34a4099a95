/*
 * Checks Utils.post and Utils.get against the local server and against an address that takes no
 * connection, through a Recorder that keeps the last outcome and notes whether each callback ran
 * on the main looper. A server refusal still reaches onSuccess, with success false and the
 * server's message, while a failed connection reaches onFailure and leaves success null.
 */
package com.dratemex.healthcare.util;

import android.os.Looper;

import com.dratemex.healthcare.interfaces.AsyncTaskInterface;
import com.lidroid.xutils.exception.HttpException;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /** Records what reaches the callback, and on which thread. */
    static class Recorder implements AsyncTaskInterface.OnHttpCallBack {
        String result;
        Boolean success;
        String msg;
        HttpException failure;
        /**
         * Starts true and is ANDed on each callback, so a single callback off the main looper
         * leaves it false.
         */
        boolean onMain = true;
        /**
         * volatile because the test thread polls it through Host.await while a callback sets it.
         */
        volatile boolean done;

        @Override
        public void onStart() {
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
        }

        @Override
        public void onCancelled() {
        }

        @Override
        public void onFailure(HttpException exception, String msg) {
            onMain &= Looper.myLooper() == Looper.getMainLooper();
            failure = exception;
            done = true;
        }

        @Override
        public void onSuccess(String result, Boolean success, String msg) {
            onMain &= Looper.myLooper() == Looper.getMainLooper();
            this.result = result;
            this.success = success;
            this.msg = msg;
            done = true;
        }

        /**
         * True once either onSuccess or onFailure has run, within Host.await's limit of 10000.
         */
        boolean await() {
            return Host.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return done;
                }
            }, 10000);
        }
    }

    @BeforeClass
    public static void server() {
        Host.startServer();
    }

    @Test
    public void postHandsTheEnvelopeToTheCallbackOnTheMainThread() throws Exception {
        Recorder ok = new Recorder();
        // An empty body is posted; the reply reaches onSuccess as result text holding user_name,
        // plus the success flag.
        Utils.post(RuntimeEnvironment.getApplication(), GlobalVar.httpUrl + "users/getUserById.html?userId=1001", "", ok);
        assertTrue(ok.await());
        // The failure is used as the assertion message, so an unexpected onFailure explains
        // itself.
        assertEquals(String.valueOf(ok.failure), Boolean.TRUE, ok.success);
        assertEquals("张三", new JSONObject(ok.result).getString("user_name"));
        assertTrue(ok.onMain);

        Recorder refused = new Recorder();
        // An unknown id still arrives at onSuccess, with success false and the server's message.
        Utils.get(RuntimeEnvironment.getApplication(), GlobalVar.httpUrl + "users/getUserById.html?userId=none", refused);
        assertTrue(refused.await());
        assertFalse(refused.success);
        assertEquals("用户不存在", refused.msg);
    }

    @Test
    public void aRefusedConnectionReachesOnFailure() {
        Recorder recorder = new Recorder();
        // Loopback port 1 takes no connection, so onFailure gets the exception and success keeps
        // its initial null.
        Utils.post(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/none.html", "{}", recorder);
        assertTrue(recorder.await());
        assertNotNull(recorder.failure);
        assertNull(recorder.success);
        assertTrue(recorder.onMain);
    }
}
