/*
 * Exception whose message is the raw XML response a parser rejected.
 */
package com.talsara.handlers

class HBOException(hbomessage : String) : Exception(hbomessage)
