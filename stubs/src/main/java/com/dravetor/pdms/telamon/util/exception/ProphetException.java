package com.dravetor.pdms.telamon.util.exception;

import java.util.List;

/**
 * Stand-in for the maker's failure type, written from this project's callers: unchecked, and keeps
 * its error code; the message already names the column, so the arguments are not kept.
 */
public class ProphetException extends RuntimeException {

    private final ProphetErrorCode errorCode;

    public ProphetException(ProphetErrorCode errorCode) {
        this(errorCode, null, errorCode.name());
    }

    public ProphetException(ProphetErrorCode errorCode, List<Object> args, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public ProphetErrorCode getErrorCode() {
        return errorCode;
    }
}
