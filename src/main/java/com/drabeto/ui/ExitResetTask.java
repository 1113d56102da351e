/*
 * Timer task that Main schedules 500 ms after the first back press. It clears backKeyHandled and
 * sets exitConfirmed, so the next back press exits.
 */
package com.drabeto.ui;

import java.util.TimerTask;

//主界面的返回键控制
  final class ExitResetTask extends TimerTask {    
	final Main main;

	ExitResetTask(Main main) {
		this.main = main;
	}

	public final void run() {    
            Main.backKeyHandled = false;  
            Main.exitConfirmed = true;
        }    
    }
