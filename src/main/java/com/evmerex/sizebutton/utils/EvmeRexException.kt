/*
 * Exception that carries only a message.
 */
package com.evmerex.sizebutton.utils

class EvmeRexException(message: String) : Exception(message)
