/*
 * Stand-in for the falconapi client library's ApiResult (not served by any registry): the HTTP-like
 * code, the answer body and the transport error of one request.
 */
package falconapi

class ApiResult(val code: Long, val body: String, val error: String)
