package com.bradetec.esb.service.extensions;

/*
 Class containing descriptor properties of a service extension component
 */
public class ServiceExtensionDescriptor {
    protected String componentId; // Id of the component
    protected String type; // component type, one of ServiceExtensionsRegistry.TYPE_* values
    protected Class classObject; // class object literal (i.e. MyClass.class)
    protected String displayName; // human readable name of the component
    protected String classpath; // classpath of the provider (provider's class in .jar or an uncompressed folder)
    protected String className; // className of the provider (provider's class name)


    public ServiceExtensionDescriptor() {
    }

    /**
     * For built-in types whose provider class is already loaded. className is read from
     * classObject, so classObject must not be null here.
     */
    public ServiceExtensionDescriptor(String typeId, String type, String displayName, Class classObject) {
        this.componentId = typeId;
        this.type = type;
        this.classObject = classObject;
        this.displayName = displayName;
        this.className = this.classObject.getName();
    }

    /**
     * For types described by name and classpath. classObject stays null until the registry loads
     * the class and stores it with setClassObject.
     */
    public ServiceExtensionDescriptor(String typeId, String type, String displayName, String className, String classpath) {
        this.componentId = typeId;
        this.type = type;
        this.displayName = displayName;
        this.classpath = classpath;
        this.className = className;
    }

    public String getId() {
        return componentId;
    }


    public void setId(String id) {
        this.componentId = id;
    }


    public Class getClassObject() {
        return classObject;
    }


    /**
     * Keeps className in step with the class object. Passing null clears both.
     */
    public void setClassObject(Class id) {
        this.classObject = id;
        if (null == this.classObject) {
            this.className = null;
        }
        else {
            this.className = this.classObject.getName();
        }
    }


    public String getDisplayName() {
        return displayName;
    }


    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }


    public String getType() {
        return type;
    }


    public void setType(String type) {
        this.type = type;
    }



    public String getClassName() {
        return className;
    }

    public String getClasspath() {
        return classpath;
    }



    public void setClasspath(String classpath) {
        this.classpath = classpath;
    }


    /**
     * Changes only the name. A class object set earlier is kept, and the registry uses that class
     * object in preference to the name.
     */
    public void setClassName(String className) {
        this.className = className;
    }
    
    
} // end of ServiceExtensionDescriptor
