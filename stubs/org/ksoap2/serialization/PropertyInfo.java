// Stands in for ksoap2-android's org.ksoap2.serialization.PropertyInfo: the name and value of one SoapObject property.
package org.ksoap2.serialization;

/**
 * Only getName is offered, unlike ksoap2, which also has getValue.
 */
public class PropertyInfo {
    String name;
    Object value;

    public String getName() {
        return name;
    }
}
