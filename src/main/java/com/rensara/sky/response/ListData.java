package com.rensara.sky.response;

import java.util.List;

/**
 * One page of a paged list; isNext tells whether another page follows.
 */
public class ListData<T> {

    public List<T> data;
    public boolean isNext;
}
