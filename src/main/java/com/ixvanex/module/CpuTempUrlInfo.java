/*
 * Holds a status code, a default CpuTempUrl and a list of further CpuTempUrl entries, with plain
 * getters and setters and no checks, so any field stays null or 0 until set.
 */
package com.ixvanex.module;

import java.util.List;

public class CpuTempUrlInfo {

	CpuTempUrl cputemp_url_default;
	int status;
	List<CpuTempUrl> cputemp_urls;
	
	public CpuTempUrl getCputemp_url_default() {
		return cputemp_url_default;
	}
	public int getStatus() {
		return status;
	}
	public List<CpuTempUrl> getCputemp_urls() {
		return cputemp_urls;
	}
	public void setCputemp_url_default(CpuTempUrl cputemp_url_default) {
		this.cputemp_url_default = cputemp_url_default;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setCputemp_urls(List<CpuTempUrl> cputemp_urls) {
		this.cputemp_urls = cputemp_urls;
	}
	
	
}
