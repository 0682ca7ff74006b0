/*
 * Immutable event carrying a type code and a value, both set once in the constructor and exposed
 * only through getters.
 */
package com.pelmetro.app.entity;

/**
 * EventBus 事件（tag "showUpDialog"）：type 0 签到积分，1 升级，3 完善资料；value 为积分或等级
 */
public class MessageEvent {
    private int type;
    private int value;

    public MessageEvent(int type, int value) {
        this.type = type;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public int getValue() {
        return value;
    }
}
