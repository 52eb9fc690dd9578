/*
 * An Exception subclass that carries only a message, with no wrapped cause.
 */
package com.evmerex.sizequeryandroid

class SizeQueryException(message: String) : Exception(message)
