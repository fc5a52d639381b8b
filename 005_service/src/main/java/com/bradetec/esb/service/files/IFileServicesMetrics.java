package com.bradetec.esb.service.files;

/*
 The File Services Metrics names:
 counts of successfully and not successfully picked up and dropped files
 */
public interface IFileServicesMetrics {

	/**
	 * Names are prefixed by service, FilePickup or FileDrop. Successful and failed files are
	 * counted separately.
	 */
	public final static String S_METRIC_FILES_PICKED_UP_COUNT = "FilePickup.FilePickUpCount";
	public final static String S_METRIC_FAILED_FILES_PICKED_UP_COUNT = "FilePickup.FailedFilePickUpCount";
	public final static String S_METRIC_FILES_DROPPED_UP_COUNT = "FileDrop.FileDropCount";
	public final static String S_METRIC_FAILED_FILES_DROPPED_UP_COUNT = "FileDrop.FailedFileDropCount";
}
