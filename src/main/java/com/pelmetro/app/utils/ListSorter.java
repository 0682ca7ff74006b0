/*
 * Sorts lists of arbitrary objects in place by the value of a field read through reflection. Order
 * is ascending unless the direction is "desc" in any letter case. The comparator picks a
 * comparison by the field's declared type: int, double, long and float primitives, Date, any type
 * implementsInterface finds to be Comparable, and otherwise the String.valueOf text. sortByFields
 * relies on Collections.sort being stable, running one pass per field so that earlier fields take
 * priority.
 */
package com.pelmetro.app.utils;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 通用的列表排序
 *
 */
public class ListSorter {
	
	/**
	 * 按字段排序
	 * 
	 * @param list
	 * @param fieldName
	 * @param direction
	 * @return
	 */
	public static List<?> sortByField(List<?> list, final String fieldName, final String direction) {
		// Sorts in place and returns the same list. The field is looked up on o1's own class with
		// getDeclaredField, so inherited fields are not found. Null values sort first; any
		// exception makes the pair compare as 0.
		Collections.sort(list, new Comparator<Object>() {
	   	@Override
			public int compare(Object o1, Object o2) {
				int compareVal = 0;
				try {
					Field field = o1.getClass().getDeclaredField(fieldName);
					field.setAccessible(true);
					Class<?> fieldClass = field.getType();
					if (field.get(o1) == null || field.get(o2) == null) {
						// Null maps to 1. If o1 is null and o2 is not, the result is 0 - 1 = -1,
						// so o1 comes first. Two nulls compare as 0.
						compareVal = (field.get(o2) == null ? 1 : 0) - (field.get(o1) == null ? 1 : 0);
					} else if (fieldClass == int.class) {
						Integer v1 = field.getInt(o1);
						Integer v2 = field.getInt(o2);
						compareVal = v1.compareTo(v2);
					} else if (fieldClass == double.class) {
						Double v1 = field.getDouble(o1);
						Double v2 = field.getDouble(o2);
						compareVal = v1.compareTo(v2);
					} else if (fieldClass == long.class) {
						Long v1 = field.getLong(o1);
						Long v2 = field.getLong(o2);
						compareVal = v1.compareTo(v2);
					} else if (fieldClass == float.class) {
						Float v1 = field.getFloat(o1);
						Float v2 = field.getFloat(o2);
						compareVal = v1.compareTo(v2);
					} else if (fieldClass == Date.class) {
						Date v1 = (Date)field.get(o1);
						Date v2 = (Date)field.get(o2);
						compareVal = v1.compareTo(v2);
					} else if (ListSorter.implementsInterface(fieldClass, Comparable.class)) {
						// 实现了 Comparable 接口
						Comparable v1 = (Comparable)field.get(o1);
						Comparable v2 = (Comparable)field.get(o2);
						compareVal = v1.compareTo(v2);
					} else {
						// This fallback compares text lexicographically, so "10" sorts before "9".
						String v1 = String.valueOf(field.get(o1));
						String v2 = String.valueOf(field.get(o2));
						compareVal = v1.compareTo(v2);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// The negation also flips the null handling, so nulls end up last in descending
				// order.
				if (direction != null && direction.toLowerCase().equals("desc")) {
					compareVal = 0 - compareVal;
				}
				
				return compareVal;
			}
		});
		
		return list;
	}
	
	/**
	 * Null values sort first, as in sortByField. Unlike sortByField, this catches only reflection
	 * exceptions, so a ClassCastException from compareTo propagates.
	 */
	public static List<?> sortByFields(List<?> list, final String[] fieldNames, final String[] directions) {
		// A null or empty fieldNames leaves the list unchanged.
		if (fieldNames != null && fieldNames.length > 0) {
			// 从最后一个字段开始依次排序，使前面的字段优先
			for (int i = fieldNames.length - 1; i >= 0; i--) {
				final String fieldName = fieldNames[i];
				String direction = "asc";
				// Directions may be shorter than fieldNames or hold nulls, and those fields
				// default to ascending.
				if (directions != null && directions.length > i && directions[i] != null) {
					direction = directions[i];
				}
				final String d = direction;
				// Collections.sort is stable, so ties keep the order left by the previous pass.
				// For fields {"a","b"}, the list is sorted by b and then by a, and items with
				// equal a stay ordered by b.
				Collections.sort(list, new Comparator<Object>() {
			  	@Override
					public int compare(Object o1, Object o2) {
						int compareVal = 0;
						try {
							Field field = o1.getClass().getDeclaredField(fieldName);
							field.setAccessible(true);
							Class<?> fieldClass = field.getType();
							if (field.get(o1) == null || field.get(o2) == null) {
								compareVal = (field.get(o2) == null ? 1 : 0) - (field.get(o1) == null ? 1 : 0);
							} else if (fieldClass == int.class) {
								Integer v1 = field.getInt(o1);
								Integer v2 = field.getInt(o2);
								compareVal = v1.compareTo(v2);
							} else if (fieldClass == double.class) {
								Double v1 = field.getDouble(o1);
								Double v2 = field.getDouble(o2);
								compareVal = v1.compareTo(v2);
							} else if (fieldClass == long.class) {
								Long v1 = field.getLong(o1);
								Long v2 = field.getLong(o2);
								compareVal = v1.compareTo(v2);
							} else if (fieldClass == float.class) {
								Float v1 = field.getFloat(o1);
								Float v2 = field.getFloat(o2);
								compareVal = v1.compareTo(v2);
							} else if (fieldClass == Date.class) {
								Date v1 = (Date)field.get(o1);
								Date v2 = (Date)field.get(o2);
								compareVal = v1.compareTo(v2);
							} else if (ListSorter.implementsInterface(fieldClass, Comparable.class)) {
								// 实现了 Comparable 接口
								Comparable v1 = (Comparable)field.get(o1);
								Comparable v2 = (Comparable)field.get(o2);
								compareVal = v1.compareTo(v2);
							} else {
								String v1 = String.valueOf(field.get(o1));
								String v2 = String.valueOf(field.get(o2));
								compareVal = v1.compareTo(v2);
							}
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (NoSuchFieldException e) {
							e.printStackTrace();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						}
						
						// 降序
						if (d != null && d.toLowerCase().equals("desc")) {
							compareVal = 0 - compareVal;
						}
						
						return compareVal;
					}
				});
			}
		}
		
		return list;
	}
	
	/**
	 * 判断某个类是否实现了某个接口
	 * 
	 * @param currClass 要判断的类
	 * @param targetInterface 接口类
	 * @return true-实现了接口，false-未实现接口
	 */
	public static boolean implementsInterface(Class<?> currClass, Class<?> targetInterface) {
		// Walks the class's direct interfaces, then their superinterfaces, then the superclass
		// chain.
		boolean isImplementInterface = false;
		
		// 查找是否实现接口
		Class<?>[] interfaces = currClass.getInterfaces();
		for (Class<?> ifClass : interfaces) {
			if (ifClass == targetInterface) {
				// 实现目标接口
				isImplementInterface = true;
			} else {
				// 实现的接口是否继承自该接口
				isImplementInterface = ListSorter.implementsInterface(ifClass, targetInterface);
			}
			if (isImplementInterface) {
				break;
			}
		}
		// 查找父类是否实现接口
		if ( ! isImplementInterface && currClass.getSuperclass() != null) {
			isImplementInterface = ListSorter.implementsInterface(currClass.getSuperclass(), targetInterface);
		}
		
		return isImplementInterface;
	}
}
