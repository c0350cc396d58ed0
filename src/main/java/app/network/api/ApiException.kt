/*
 * Unchecked exception pairing a numeric error code with its message.
 */
package app.network.api

class ApiException(var code: Int, override var message: String) : RuntimeException()
