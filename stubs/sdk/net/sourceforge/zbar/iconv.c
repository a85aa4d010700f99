/* Stand-in for the native iconv library that the zbar SDK ships and ScanActivity loads; the zxing-based
   zbar stand-in needs none of it. */
