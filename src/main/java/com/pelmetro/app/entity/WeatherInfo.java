/*
 * Groups one weather result into nested holder classes with public fields: basic location info,
 * current conditions, suggestions, air quality, and lists of daily and hourly forecasts. Every
 * leaf value is a String, so numbers such as temperature or wind speed stay unparsed text for
 * callers to convert. Every class implements Serializable, so the whole tree can be serialized
 * together. The nested classes are inner, not static, so by the language rules each instance also
 * holds a reference to its enclosing object. Only the daily forecast classes override toString,
 * building text from their public fields by reflection.
 */
package com.pelmetro.app.entity;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.List;

/**
 * 天气的实体类
 */
public class WeatherInfo implements Serializable {
    /**
     * 天气详细评价
     */
    public class Suggestion implements Serializable {
        /**
         * These seven classes each have the same two public String fields, txt and brf, and no
         * behaviour; only the Suggestion field that points at one tells them apart.
         */
        public class Comf implements Serializable{
            public String txt;
            public String brf;
        }
        public class Cw implements Serializable{
            public String txt;
            public String brf;
        }
        public class Drsg implements Serializable{
            public String txt;
            public String brf;
        }
        public class Flu implements Serializable{
            public String txt;
            public String brf;
        }
        public class Sport implements Serializable{
            public String txt;
            public String brf;
        }
        public class Trav implements Serializable{
            public String txt;
            public String brf;
        }
        public class Uv implements Serializable{
            public String txt;
            public String brf;
        }
        public Comf comf;
        public Cw cw;
        public Drsg drsg;
        public Flu flu;
        public Sport sport;
        public Trav trav;
        public Uv uv;
    }
    /**
     * 实况天气
     */
    public class Now implements Serializable {
        /**
         * These fields have no access modifier, so unlike the public fields elsewhere they are
         * visible only inside com.pelmetro.app.entity; the same holds for Now.Wind and
         * Basic.Update.
         */
        public class Cond implements Serializable {
            String code;
            String txt;
        }
        public class Wind implements Serializable{
            String deg;
            String dir;
            String sc;
            String spd;
        }
        public Cond cond;
        public Wind wind;
        public String fl;

        public String hum;
        public String pcpn;
        public String pres;
        public String tmp;
        public String vis;
    }

    /**
     * 基本信息，如CityName
     */
    public class Basic implements Serializable {
        public class Update implements Serializable{
            String loc;
            String utc;
        }
        public Update update;
        public String city;
        public String cnty;
        public String id;
        public String lat;
        public String lon;
    }

    /**
     * 逐日天气预报
     */
    public class Daily_forecast implements Serializable {
        public class Astro implements Serializable {
            public String sr;
            public String ss;

            /**
             * Lists every public field as name=value. For sr = 05:30 and ss = 18:40, in that field
             * order, the loop builds sr=05:30\n,ss=18:40\n, and the method returns
             * Astro[sr=05:30\n,ss=18:40\n]. A null field prints as null.
             */
            @Override
            public String toString() {
                String result = "";
                // The array only serves the zero-field test; the loop calls getFields again, and
                // that API returns fields in no guaranteed order, so the order of the text can
                // vary.
                Field[] fields = this.getClass().getFields();
                for (Field field : this.getClass().getFields()) {
                    // A failed field read is skipped silently, so that field is just left out of
                    // the text.
                    try {
                        result += field.getName() + "=" + field.get(this) + "\n,";
                    } catch (Exception e) {
                    }

                }
                // Each entry ends in a newline and a comma, and substring drops only the final
                // comma; the zero-field test keeps substring from getting -1 on an empty result.
                return this.getClass().getSimpleName() + "["
                        + (fields.length == 0 ? result : result.substring(0, result.length() - 1)) + "]";
            }
        }
        public class Cond implements Serializable{
            public String code_d;//天气状况代码
            public String code_n;//天气状况代码
            public String txt_d;
            public String txt_n;
            /**
             * Same reflective format as Astro.toString, over code_d, code_n, txt_d and txt_n.
             */
            @Override
            public String toString() {
                String result = "";
                Field[] fields = this.getClass().getFields();
                for (Field field : this.getClass().getFields()) {
                    try {
                        result += field.getName() + "=" + field.get(this) + "\n,";
                    } catch (Exception e) {
                    }

                }
                return this.getClass().getSimpleName() + "["
                        + (fields.length == 0 ? result : result.substring(0, result.length() - 1)) + "]";
            }
        }

        public class Wind implements Serializable{
            public String deg;//风向（360度）
            public String dir;//风向（方向）
            public String sc;//风力
            public String spd;//风速
            @Override
            public String toString() {
                String result = "";
                Field[] fields = this.getClass().getFields();
                for (Field field : this.getClass().getFields()) {
                    try {
                        result += field.getName() + "=" + field.get(this) + "\n,";
                    } catch (Exception e) {
                    }

                }
                return this.getClass().getSimpleName() + "["
                        + (fields.length == 0 ? result : result.substring(0, result.length() - 1)) + "]";
            }
        }
        public class Tmp implements Serializable{
            public String max;
            public String min;
            @Override
            public String toString() {
                String result = "";
                Field[] fields = this.getClass().getFields();
                for (Field field : this.getClass().getFields()) {
                    try {
                        result += field.getName() + "=" + field.get(this) + "\n,";
                    } catch (Exception e) {
                    }

                }
                return this.getClass().getSimpleName() + "["
                        + (fields.length == 0 ? result : result.substring(0, result.length() - 1)) + "]";
            }
        }
        public Astro astro;
        public Cond cond;
        public Wind wind;
        public Tmp tmp;
        public String date;
        public String hum;
        public String pcpn;
        public String pop;
        public String pres;
        public String vis;
        /**
         * Nested objects show through their own toString inside this one, so astro appears as
         * astro=Astro[...] followed by the separator; a null nested object or String prints as
         * null.
         */
        @Override
        public String toString() {
            String result = "";
            Field[] fields = this.getClass().getFields();
            for (Field field : this.getClass().getFields()) {
                try {
                    result += field.getName() + "=" + field.get(this) + "\n,";
                } catch (Exception e) {
                }

            }
            return this.getClass().getSimpleName() + "["
                    + (fields.length == 0 ? result : result.substring(0, result.length() - 1)) + "]";
        }
    }

    /**
     * 逐时天气预报
     */
    public class Hourly_forecast implements Serializable {
        /**
         * Same four fields as Daily_forecast.Wind but with no toString, so printing it gives the
         * default class name and hash code.
         */
        public class Wind implements Serializable{
            public String deg;
            public String dir;
            public String sc;
            public String spd;
        }
        public Wind wind;
        public String date;
        public String hum;
        public String pop;
        public String pres;
        public String tmp;
    }
    /**
     * 当前空气质量
     */
    public class Aqi implements Serializable{

        /**
         * All eight readings are kept as unparsed Strings; nothing here checks or converts them.
         */
        public class City implements Serializable{
            public String aqi;
            public String co;
            public String no2;
            public String o3;
            public String pm10;
            public String pm25;
            public String qlty;
            public String so2;

        }
        public City city;
    }
    /**
     * Nothing in this class creates the top-level parts, so any part never assigned stays null and
     * callers must check before reaching into it.
     */
    public Basic basic;
    public String status;
    public Now now;
    public Suggestion suggestion;
    //当前空气质量
    public Aqi aqi;
    //逐日预报
    public List<Daily_forecast> daily_forecast;
    //逐时预报
    public List<Hourly_forecast> hourly_forecast;
}
