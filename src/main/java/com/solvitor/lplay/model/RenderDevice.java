/*
 * Concrete Device that only forwards its discovered service info to the Device constructor and
 * adds nothing else.
 */
package com.solvitor.lplay.model;

import java.io.Serializable;
import java.util.logging.Logger;

import javax.jmdns.ServiceInfo;

public class RenderDevice extends Device implements Serializable {
	private static Logger logger = Logger.getLogger(RenderDevice.class.getName());
	public RenderDevice(ServiceInfo serviceInfo) {
		super(serviceInfo);
	}
	
}
