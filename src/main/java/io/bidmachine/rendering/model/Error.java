/*
 * Wraps only a message. create copies a throwable's message, which may be null, and drops the
 * stack trace.
 */
package io.bidmachine.rendering.model;

/**
 * An error reported to a player's listener, keeping the message of what went wrong.
 */
public class Error
{
    private final String message;

    public Error(String message)
    {
        this.message = message;
    }

    public static Error create(Throwable throwable)
    {
        return new Error(throwable.getMessage());
    }

    public String getMessage()
    {
        return message;
    }
}
