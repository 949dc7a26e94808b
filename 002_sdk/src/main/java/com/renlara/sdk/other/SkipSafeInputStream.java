/*
 * Skips exactly the requested number of bytes unless the stream ends first.
 */
package com.renlara.sdk.other;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

class SkipSafeInputStream extends FilterInputStream
{
	public SkipSafeInputStream(InputStream in)
	{
		super(in);
	}

	@Override
	public long skip(long byteCount) throws IOException
	{
		long skipped = 0;
		while (skipped < byteCount)
		{
			// When the wrapped skip returns 0, one byte is read to tell a stall from end of
			// stream. Asking for 10 with skips of 4 then 0 reads one byte, reaching 5, and the
			// loop continues.
			long justSkipped = in.skip(byteCount - skipped);
			if (justSkipped == 0)
			{
				if (read() < 0)
				{
					break; // EOF
				}
				justSkipped = 1; // We read one byte
			}
			skipped += justSkipped;
		}
		return skipped;
	}
}
