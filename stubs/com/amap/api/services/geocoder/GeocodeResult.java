// Working replacement for the AMap geocoding service: a forward-geocoding result (never produced here).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
