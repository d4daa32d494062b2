package com.selbetia.toolkit.hardware;

import android.hardware.Camera;

import com.selbetia.toolkit.utils.iM3Logger;

/**
 * A basic controller to turn on and turn off the device's flash.<br />
 * <br />
 * Devices without flash hardware cannot be controlled by this class, so be sure to
 * check for flash hardware existence on your target device so you don't try to turn
 * on a flash that doesn't exist.
 *
 */
public class iM3FlashController {
	/**
	 * Tag used for all log output from this controller, including interrupted strobe sleeps.
	 */
	private static final String logTag =
			iM3FlashController.class.getSimpleName();
	private Camera camera;
	
	/**
	 * Does nothing while no camera is held. Torch mode is used for "on" so the light stays lit
	 * rather than firing once.
	 */
	private void applyFlashMode(FlashMode mode) {
		if (camera != null) {
			Camera.Parameters p = camera.getParameters();
			
			if (mode == FlashMode.FLASH_ON) {
				p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			} else {
				p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			}
			
			// Parameters are a copy; the change takes effect only when written back here.
			camera.setParameters(p);
		}
	}
	
	private enum FlashMode {
		FLASH_ON,
		FLASH_OFF
	}
	
	
	
	private class StrobeRunner implements Runnable {
		iM3FlashController controller;
		private int onDuration;
		private int offDuration;
		/**
		 * Volatile so a stop set from another thread is seen by the loop on its next pass.
		 */
		private volatile boolean stopped;
		
		
		public void run() {
			while (!stopped) {
				try {
					// Turn On Flash
					controller.applyFlashMode(FlashMode.FLASH_ON);
					Thread.sleep(onDuration);
					
					// Turn Off Flash
					controller.applyFlashMode(FlashMode.FLASH_OFF);
					Thread.sleep(offDuration);
				} catch (InterruptedException e) {
					iM3Logger.errorThrowable(logTag, e);
				}
			}
		}
	}

}
