/*
 * Wraps a pending result and presents it with a different result type: status, cancellation and
 * error calls go straight to the wrapped result, while results pass through the converter both in
 * getResult and when delivered to this object's finish listener.
 */
package com.brasavo.smarty.sdk.pendingresult;

public class PendingResultConverter<SrcResultType, DstResultType> implements PendingResult<DstResultType> {
	private PendingResult<SrcResultType> result;
	private Converter<SrcResultType, DstResultType> converter;

	private PendingResult.OnFinishListener<DstResultType> onFinishListener;

	public PendingResultConverter(PendingResult<SrcResultType> result, final Converter<SrcResultType, DstResultType> converter) {
		this.result = result;
		this.converter = converter;

		// Replaces the wrapped result's finish listener with a forwarder that reads
		// onFinishListener at finish time, so a listener set later is still reached. On error the
		// converter is skipped and null is passed as the result.
		this.result.setOnFinishListener(new PendingResult.OnFinishListener<SrcResultType>() {
			@Override
			public void onFinish(SrcResultType result, com.brasavo.smarty.sdk.Error error) {
				if (error == null) {
					if (onFinishListener != null) {
						onFinishListener.onFinish(converter.convert(result), null);
					}
				} else {
					if (onFinishListener != null) {
						onFinishListener.onFinish(null, error);
					}
				}
			}
		});
	}

	@Override
	public boolean isDone() {
		return result.isDone();
	}

	@Override
	public boolean isCancelled() {
		return result.isCancelled();
	}

	@Override
	public void cancel() {
		result.cancel();
	}

	@Override
	public DstResultType getResult() {
		// Converts again on each call rather than keeping the converted value.
		return converter.convert(result.getResult());
	}

	@Override
	public com.brasavo.smarty.sdk.Error getError() {
		return result.getError();
	}

	@Override
	public OnFinishListener<DstResultType> getOnFinishListener() {
		return onFinishListener;
	}

	@Override
	public void setOnFinishListener(PendingResult.OnFinishListener<DstResultType> onFinishListener) {
		this.onFinishListener = onFinishListener;
	}

	@Override
	public PendingResult.OnCancelListener getOnCancelListener() {
		return null;
	}

	/**
	 * The listener is set on the wrapped result and is not kept in this object.
	 */
	@Override
	public void setOnCancelListener(PendingResult.OnCancelListener onCancelListener) {
		this.result.setOnCancelListener(onCancelListener);
	}

	public interface Converter<SrcResultType, DstResultType> {
		DstResultType convert(SrcResultType src);
	}
}
