/*
 * Uses a Timer to post a Message with messageWhat to the set handler every period milliseconds,
 * with the first tick right after start. start does nothing while a task is active. stop cancels
 * the task so a later start can schedule a new one, and setInterval only affects the next start. A
 * tick with no handler set sends nothing.
 */
package com.fenvinia.player;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public abstract class Poller {

  private static final int DEFAULT_PERIOD = 1000;
  protected Context context;
  protected PollTask task;
  protected Handler handler;
  protected int messageWhat;
  protected int period = DEFAULT_PERIOD; // default 1s
  private Timer timer;

  public Poller(Context context) {
    this.context = context;
    timer = new Timer();
  }

  public void setHandler(Handler handler, int what) {
    this.handler = handler;
    this.messageWhat = what;
  }

  public void stop() {
    if (task != null) {
      task.cancel();
      task = null;
    }
  }

  public void setInterval(int period) {
    this.period = period;
  }

  public void start() {
    if (task == null) {
      task = new PollTask();
      timer.schedule(task, 0, period);
    }
  }

  class PollTask extends TimerTask {

    @Override
    public void run() {
      if (handler != null) {
        // 需要做的事:发送消息
        Message message = handler.obtainMessage(messageWhat);
        message.sendToTarget();
      }
    }
  }
}
