/*
 * Immutable result of one HTTP exchange, built only through create. It holds the status code and
 * the converted body, which is null unless conversion ran. It also keeps the raw response text,
 * the error-stream text, and the content type and length reported by the connection.
 */
package com.fendabex.adiscope.util.nrest;

public final class Response<T> {
	public static <T> Response<T> create(int code, T body, String rawBody, String errorBody, String contentType, int contentLength) {
		return new Response<>(code, body, rawBody, errorBody, contentType, contentLength);
	}

	/** Used for {@link java.net.HttpURLConnection#getResponseCode()} */
	private int code;
	private T body;
	private String rawBody;
	private String errorBody;
	private String contentType;
	/**
	 * HttpURLConnection reports -1 here when the length is unknown.
	 */
	private int contentLength;

	private Response(int code, T body, String rawBody, String errorBody, String contentType, int contentLength) {
		this.code = code;
		this.body = body;
		this.rawBody = rawBody;
		this.errorBody = errorBody;
		this.contentType = contentType;
		this.contentLength = contentLength;
	}

	/** HTTP status code. */
	public int  code() { return code; }

	/**
	 * True for 200 through 299, the same range Executor uses to decide whether to convert the
	 * body.
	 */
	public boolean isSuccessful() { return code >= 200 && code < 300; }

	public T body() { return body; }

	public String message() {
		// Always empty; the status message is not kept.
		return "";
	}

	public String errorBody() { return errorBody; }

	@Override
	public String toString() {
		return "Response{isSuccessful=" + isSuccessful()
				+ ", code=" + code
				+ ", body=" + body
				+ ", rawBody='" + rawBody + '\''
				+ ", errorBody='" + errorBody + '\''
				+ ", contentType='" + contentType + '\''
				+ ", contentLength=" + contentLength
				+ '}';
	}
}
