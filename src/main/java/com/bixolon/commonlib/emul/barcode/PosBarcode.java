package com.bixolon.commonlib.emul.barcode;

/** Skeleton until the issue "Barcodes" lands. */
public class PosBarcode {
	public static PosBarcode getInstance() { throw new UnsupportedOperationException("issue: Barcodes"); }
	public void BufferClear(Object... args) { throw new UnsupportedOperationException("issue: Barcodes"); }
	public byte[] PopAll(Object... args) { throw new UnsupportedOperationException("issue: Barcodes"); }
	public void AddBarAlignment(Object... args) { throw new UnsupportedOperationException("issue: Barcodes"); }
	public boolean Add1DBarcode(Object... args) { throw new UnsupportedOperationException("issue: Barcodes"); }
	public boolean AddQRCode(Object... args) { throw new UnsupportedOperationException("issue: Barcodes"); }
	public boolean AddDataMatrixPOS(Object... args) { throw new UnsupportedOperationException("issue: Barcodes"); }
	public boolean AddDataMatrixMobile(Object... args) { throw new UnsupportedOperationException("issue: Barcodes"); }
	public void AddPDF417(Object... args) { throw new UnsupportedOperationException("issue: Barcodes"); }
	public void AddSimplifiedPDF417(Object... args) { throw new UnsupportedOperationException("issue: Barcodes"); }
	public void AddGS1DatabarStackedOmniPOS(Object... args) { throw new UnsupportedOperationException("issue: Barcodes"); }
	public void AddGS1DatabarStackedPOS(Object... args) { throw new UnsupportedOperationException("issue: Barcodes"); }
	public void AddGS1OmniMobile(Object... args) { throw new UnsupportedOperationException("issue: Barcodes"); }
	public void AddGS1TruncatedMobile(Object... args) { throw new UnsupportedOperationException("issue: Barcodes"); }
	public void AddGS1StackedMobile(Object... args) { throw new UnsupportedOperationException("issue: Barcodes"); }
	public void AddGS1StackedOmniMobile(Object... args) { throw new UnsupportedOperationException("issue: Barcodes"); }
	public void AddGS1UPCAMobile(Object... args) { throw new UnsupportedOperationException("issue: Barcodes"); }
	public void AddGS1UPCEMobile(Object... args) { throw new UnsupportedOperationException("issue: Barcodes"); }
	public void AddGS1EAN13Mobile(Object... args) { throw new UnsupportedOperationException("issue: Barcodes"); }
	public void AddGS1EAN8Mobile(Object... args) { throw new UnsupportedOperationException("issue: Barcodes"); }
	public void AddGS1EAN128CCABMobile(Object... args) { throw new UnsupportedOperationException("issue: Barcodes"); }
	public void AddGS1EAN128CCCMobile(Object... args) { throw new UnsupportedOperationException("issue: Barcodes"); }
	public void AddCompositeBarcode(Object... args) { throw new UnsupportedOperationException("issue: Barcodes"); }
	public void AddMaxiCode(Object... args) { throw new UnsupportedOperationException("issue: Barcodes"); }
	public void AddAztecMobile(Object... args) { throw new UnsupportedOperationException("issue: Barcodes"); }
}
