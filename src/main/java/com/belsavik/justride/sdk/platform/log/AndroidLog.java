/*
 * Implements the platform log interface, where only d does any work and only while the build's
 * logging flag is set; w and every e overload produce no output. The e overloads that take fewer
 * arguments funnel into the three-argument form, so that form is the single place error output
 * would be produced.
 */
package com.belsavik.justride.sdk.platform.log;

public class AndroidLog implements PlatformLog {

    @Override
    public void d(final String tag, final String msg) {
        if (com.belsavik.justride.sdk.Build.LOGGING_ENABLED) {
            String message = msg;
            Integer lineNumber = null;

            try {
                // Throwing and catching a fresh exception is how the stack is captured here; frame
                // 0 is d itself, so frame 1 is the code that called d.
                throw new Exception();
            } catch (final Exception exception) {
                // A virtual machine may return a shortened stack trace, so frame 1 is read only
                // when it exists.
                if(exception.getStackTrace().length > 1) {
                    lineNumber = exception.getStackTrace()[1].getLineNumber();
                }

                if (lineNumber != null) {
                    message = "(line " + lineNumber + ") " + message;
                }

            }
        }
    }

    @Override
    public void e(final String tag, final String message) {
        e(tag, null, message);
    }

    @Override
    public void w(final String tag, final String msg) {
        // No output.
    }

    @Override
    public void e(final String tag, final Throwable throwable) {
        // A null throwable yields a null message instead of a NullPointerException.
        e(tag, throwable, throwable != null ? throwable.getMessage() : null);
    }

    @Override
    public void e(final String tag, final Throwable throwable, final String msg) {
        // No output.
    }
}
