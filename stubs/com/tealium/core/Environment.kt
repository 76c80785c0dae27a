// Stand-in for the Tealium SDK's environment enum.
package com.tealium.core

enum class Environment { PROD }
