package com.bradetec.esb.service.common.ramps.servicetype;

import com.bradetec.esb.service.common.SFCServiceDescriptor;
import com.bradetec.esb.service.common.VersionNumber;

public final class ServiceDescriptor implements SFCServiceDescriptor {

	private String copyright_ = "Copyright (c) 2026. Example Vendor, Inc.";
	private String displayName_;
	private String name_;
	/**
	 * The version starts as the default version number rather than null, so getVersion returns a
	 * value before any setter runs.
	 */
	private VersionNumber versionNumber_ = VersionNumber.getDefault();
	
	public String getCopyright() {
		return copyright_;
	}
	public void setCopyright( String _copyright ) {
		copyright_ = _copyright;
	}

	public String getDisplayName() {
		return displayName_;
	}
	public void setDisplayName( String _displayName ) {
		displayName_ = _displayName;
	}

	public String getName() {
		return name_;
	}
	public void setName( String _name ) {
		name_ = _name;
	}

	public VersionNumber getVersion() {
		return versionNumber_;
	}
	public void setVersion( VersionNumber _versionNumber ) {
		versionNumber_ = _versionNumber;
	}

}
