/*
 * Carries one ECG record's analysis result as plain fields, with no logic in its accessors.
 * Nothing is computed or checked, so a string never set stays null and a segment count never set
 * stays 0. The four series counts are independent ints, and nothing requires them to add up to any
 * total.
 */
package com.brarivik.paxz.model;

import java.io.Serializable;

/**
 * 功能：心电记录的 AI 分析结果（/srm/record/record_detail 的 data）。
 * */
public class ModelEcgDiagnoseResult implements Serializable {
	/**
	 * With the serialization version fixed, adding fields does not by itself stop older serialized
	 * instances from being read.
	 */
	private static final long serialVersionUID = 1L;

	/** 诊断结论 */
	private String diagnosis_result;
	/** 房颤分析说明 */
	private String af_diagnosis_detail;
	/** 心律分析结论 */
	private String xl_diagnosis_result;
	/** 正常、房颤、噪音、存疑的片段组数 */
	private int normal_series, af_series, noisy_series, others_series;
	/** 报告 PDF 地址 */
	private String pdfurl;

	/**
	 * Each accessor only reads or writes its matching field, with no conversion or validation.
	 */
	public String getDiagnosis_result() { return diagnosis_result; }
	public void setDiagnosis_result(String diagnosis_result) { this.diagnosis_result = diagnosis_result; }
	public String getAf_diagnosis_detail() { return af_diagnosis_detail; }
	public void setAf_diagnosis_detail(String af_diagnosis_detail) { this.af_diagnosis_detail = af_diagnosis_detail; }
	public String getXl_diagnosis_result() { return xl_diagnosis_result; }
	public void setXl_diagnosis_result(String xl_diagnosis_result) { this.xl_diagnosis_result = xl_diagnosis_result; }
	public int getNormal_series() { return normal_series; }
	public void setNormal_series(int normal_series) { this.normal_series = normal_series; }
	public int getAf_series() { return af_series; }
	public void setAf_series(int af_series) { this.af_series = af_series; }
	public int getNoisy_series() { return noisy_series; }
	public void setNoisy_series(int noisy_series) { this.noisy_series = noisy_series; }
	public int getOthers_series() { return others_series; }
	public void setOthers_series(int others_series) { this.others_series = others_series; }
	public String getPdfurl() { return pdfurl; }
	public void setPdfurl(String pdfurl) { this.pdfurl = pdfurl; }
}
