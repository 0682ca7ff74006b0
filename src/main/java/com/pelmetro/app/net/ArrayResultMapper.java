/*
 * Unwraps an HttpResult whose result is a JSON array into a List of clazz, throwing ApiException
 * for any non-zero code. It implements raw Func1, so the cast to T is unchecked.
 */
package com.pelmetro.app.net;

import com.alibaba.fastjson.JSON;

import rx.functions.Func1;

public class ArrayResultMapper<T> implements Func1 {

    private Class clazz;

    public ArrayResultMapper(Class clazz) {
        this.clazz = clazz;
    }

    public T unwrap(HttpResult result) {
        if (result.getCode() != 0) {
            throw new ApiException(result.getCode());
        } else {
            return (T) JSON.parseArray(result.getResult(), clazz);
        }
    }

    @Override
    public Object call(Object o) {
        return unwrap((HttpResult) o);
    }
}
