/*
 * Runs one Request as a task. run() makes the task the request's response handler and hands the
 * request to RequestSender, and the reply then finishes the task. A successful reply is turned
 * into ResultType by the ResultConverter, while a failed one carries its Error. If the task was
 * cancelled in the meantime, the outcome goes to the cancel handler instead of to done().
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.tasks.AbstractTask;
import com.brasavo.smarty.sdk.pendingresult.PendingResult;
import com.smartfoxserver.v2.entities.data.ISFSObject;

/**
 * Performs Smarty protocol request.
 */
class RequestTask<ResultType> extends AbstractTask<ResultType> implements ResponseHandler {

    // nested types

    public interface ResultConverter<ResultType> {
        /**
         * Called only for successful responses, and receives the reply params.
         */
        ResultType convert(ISFSObject params);
    }


    // fields

    private Request request;
    private ResultConverter<ResultType> resultConverter;

    private RequestSender requestSender;

    /**
     * Receives the outcome of a request that was cancelled before its reply came; it may be null.
     */
    private PendingResult.OnFinishListener<ResultType> cancelHandler;


    // public methods

    public RequestTask(Request request, RequestSender requestSender, ResultConverter<ResultType> resultConverter) {
        this.request = request;
        this.resultConverter = resultConverter;
        this.requestSender = requestSender;
    }


    // AbstractTask

    @Override
    public void setParam(Object param) {
        // no-op
    }


    // Runnable

    @Override
    public void run() {
        // The handler is set before sending because RequestSender can answer at once with an error
        // posted to the event loop.
        request.setResponseHandler(this);
        requestSender.sendRequest(request);
    }


    // AbstractTask

    @Override
    protected void performCancel() {
        // no-op
    }


    // public methods

    public void setCancelHandler(PendingResult.OnFinishListener<ResultType> handler) {
        cancelHandler = handler;
    }


    // ResponseHandler

    @Override
    public void onResponse(Request request, Response response) {

        // performCancel sends nothing to the server, so a cancelled request still gets a reply.
        // Its outcome goes to the cancel handler, and cancellingComplete() is called afterwards.
        if (isCancelled()) {
            if (response.isSuccess()) {
                handleCancel(resultConverter.convert(response.getParams()), null);
            } else {
                handleCancel(null, response.getError());
            }

            cancellingComplete();

        } else {
            if (response.isSuccess()) {
                done(resultConverter.convert(response.getParams()), null);
            } else {
                done(null, response.getError());
            }
        }
    }

    private void handleCancel(ResultType result, Error error) {
        if (cancelHandler != null) {
            cancelHandler.onFinish(result, error);
        }
    }


    // Object

    @Override
    public String toString() {
        return String.format("%s (request: %s)", getClass().getSimpleName(), request.getName());
    }
}
