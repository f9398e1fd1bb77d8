package com.dortedex.lib.vapix3.virtualinput

import com.dortedex.lib.vapix3.VapixException

/**
 * The device has no virtual input port with the requested number (error code 20).
 */
class VirtualPortNotFoundException(message: String?) : VapixException(message)
