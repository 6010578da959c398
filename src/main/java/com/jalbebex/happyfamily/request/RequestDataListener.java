package com.jalbebex.happyfamily.request;

/**
 * @ClassName: RequestDataListener
 * @Description: RequestDataListener类包含的内容
 */
public abstract class RequestDataListener implements BaseRequestListener {
}
