package com.talmeno.asr;

/**
 * Field meanings depend on the action code.
 */
class SlpLines {
	int code;      // Action code: type, column number, code, offset, or cell
	int top;       // Top position or number of lines to advance
	int end;       // Bottom position (inclusive)
	char logo;     // Logo letter (usually zero)
	char flag;     // Advance flag (codes only)
}
