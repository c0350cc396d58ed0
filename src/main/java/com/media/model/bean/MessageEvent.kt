/*
 * String event sent over EventBus, for example setCallPhone.
 */
package com.media.model.bean

class MessageEvent(val message: String)
