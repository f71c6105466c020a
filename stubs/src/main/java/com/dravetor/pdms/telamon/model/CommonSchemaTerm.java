package com.dravetor.pdms.telamon.model;

import lombok.Data;

/**
 * Stand-in for the maker's schema term, written from this project's callers: a column of a serving
 * data's group schema. No job reads its fields, so it holds none.
 */
@Data
public class CommonSchemaTerm {
}
