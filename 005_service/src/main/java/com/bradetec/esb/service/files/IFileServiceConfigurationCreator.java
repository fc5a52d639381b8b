package com.bradetec.esb.service.files;

/*
 Classes that implement this interface may be used to create
IFileServiceConfiguration service configurations,
 */
public interface IFileServiceConfigurationCreator {

    /*
      * Returns new IFileServiceConfiguration, based on configId
      * @param configId - the id of the requested file service configuration.
      */
    public IFileServiceConfiguration createConfiguration(String configId);

    /*
    * Instructs the implementation whether to validate the CRD
    * before creating a configuration.
    *
    *@param validate if true: validate the CRD. if false, don't check
    *and accept the CRD as it is
     */
    public void setCRDValidation(boolean validate);

}
