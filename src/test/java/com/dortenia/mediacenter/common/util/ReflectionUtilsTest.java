package com.dortenia.mediacenter.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReflectionUtilsTest {

    @Test
    public void callsAreMatchedByArgumentsIncludingPrimitives() {
        List<String> list = new ArrayList<>(Arrays.asList("a", "b"));
        // an Integer argument finds get(int), not a method of another arity or type
        assertEquals("b", ReflectionUtils.invokeMethod(list, "get", 1));
        assertEquals(2, ReflectionUtils.invokeMethod(list, "size"));
        assertEquals(42, ReflectionUtils.invokeStaticMethod("java.lang.Integer", "valueOf", "42"));
        assertEquals("7", ReflectionUtils.invokeStaticMethod("java.lang.String", "valueOf",
                new Class<?>[] {int.class}, new Object[] {7}));
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN,
                ReflectionUtils.getStaticFieldValue("android.view.View", "SYSTEM_UI_FLAG_FULLSCREEN"));
    }

    @Test
    public void badCallsThrowUncheckedExceptions() {
        List<String> list = new ArrayList<>();
        String[][] bad = {{"java.util.ArrayList", "noSuchMethod"}, {"no.such.Clazz", "x"}};
        for (String[] call : bad) {
            try {
                ReflectionUtils.invokeStaticMethod(call[0], call[1]);
                fail(call[1]);
            } catch (IllegalStateException expected) {
            }
        }
        try {
            ReflectionUtils.getStaticFieldValue("android.view.View", "NO_SUCH_FLAG");
            fail();
        } catch (IllegalStateException expected) {
        }
        try {
            // the target's own exception comes through as it is
            ReflectionUtils.invokeMethod(list, "get", 3);
            fail();
        } catch (IndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void executorGrowsToItsMaximumThenQueues() throws Exception {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor(0, 2, 60);
        CountDownLatch bothRunning = new CountDownLatch(2);
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch third = new CountDownLatch(1);
        Runnable blocking = () -> {
            bothRunning.countDown();
            try {
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        };
        executor.execute(blocking);
        executor.execute(blocking);
        executor.execute(third::countDown);
        assertTrue(bothRunning.await(5, TimeUnit.SECONDS));
        assertEquals(1, executor.getQueue().size());
        release.countDown();
        assertTrue(third.await(5, TimeUnit.SECONDS));
        executor.shutdown();
    }
}
