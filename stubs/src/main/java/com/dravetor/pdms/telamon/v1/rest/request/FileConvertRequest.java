package com.dravetor.pdms.telamon.v1.rest.request;

import lombok.Data;

/**
 * Stand-in for the maker's export request, written from this project's callers: the file type a
 * source table is exported as.
 */
@Data
public class FileConvertRequest {
    private String fileType;
}
