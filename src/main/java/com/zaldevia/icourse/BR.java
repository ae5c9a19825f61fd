package com.zaldevia.icourse;

/**
 * Ids of the data-binding variables of the icourse layouts, as the data-binding compiler numbers
 * them; every binding of this package has the one variable viewModel.
 */
public class BR {
  public static final int _all = 0;

  public static final int viewModel = 1;
}
