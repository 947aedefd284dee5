/*
 * Holds one process-wide Otto bus; ThreadEnforcer.MAIN requires register and post calls on the
 * main thread.
 */
package com.pridelin.barcode.otto;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class EventBusProvider {

	public static final Bus BUS=new Bus(ThreadEnforcer.MAIN);

	public static Bus getInstance(){
		return BUS;
	}
}
