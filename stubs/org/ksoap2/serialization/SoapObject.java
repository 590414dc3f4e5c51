// Stands in for ksoap2-android's org.ksoap2.serialization.SoapObject: a named element holding ordered properties (Strings or nested SoapObjects).
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    final String namespace;
    final String name;
    final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    /**
     * No type is recorded, while ksoap2 sets one from the value's class.
     */
    public SoapObject addProperty(String name, Object value) {
        PropertyInfo propertyInfo = new PropertyInfo();
        propertyInfo.name = name;
        propertyInfo.value = value;
        properties.add(propertyInfo);
        return this;
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public Object getProperty(int index) {
        return properties.get(index).value;
    }

    /**
     * Only name and value are copied, while ksoap2 also copies namespace, type and flags.
     */
    public void getPropertyInfo(int index, PropertyInfo propertyInfo) {
        PropertyInfo source = properties.get(index);
        propertyInfo.name = source.name;
        propertyInfo.value = source.value;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append('{');
        for (PropertyInfo propertyInfo : properties) {
            sb.append(propertyInfo.name).append('=').append(propertyInfo.value).append("; ");
        }
        return sb.append('}').toString();
    }
}
