/*
 * Generic reply wrapper: Code is a boxed Integer that may be null, Message is text, and Data is an
 * untyped Object the caller must check and cast.
 */
package com.pridelin.barcode.storage.beans;

public class BaseBean {

    public Integer Code;
    public String Message;
    public Object Data;

    public Integer getCode() {
        return Code;
    }

    public void setCode(Integer Code) {
        this.Code = Code;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String Message) {
        this.Message = Message;
    }

    public Object getData() {
        return Data;
    }

    public void setData(Object Data) {
        this.Data = Data;
    }
}
