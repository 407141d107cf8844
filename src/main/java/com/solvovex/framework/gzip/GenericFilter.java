package com.solvovex.framework.gzip;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base servlet filter that casts every request to the HTTP types and hands it to doFilterInternal,
 * leaving the work to subclasses. Initialisation stores the FilterConfig and calls printBanner
 * with the servlet context. destroy clears the config, so getFilterConfig returns null afterwards.
 * headerContains gives subclasses a substring test over all values of a request header.
 */
public abstract class GenericFilter implements Filter {

    private FilterConfig filterConfig;

    public abstract void doFilterInternal(HttpServletRequest req, HttpServletResponse rep,
                                          FilterChain chain)
            throws IOException, ServletException;

    public abstract void printBanner(ServletContext servletContext);

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
     
            // A request or response that isn't HTTP fails here with a ClassCastException.
            doFilterInternal((HttpServletRequest) request, (HttpServletResponse) response,
                    chain);
    }
            
    public FilterConfig getFilterConfig() {
        return filterConfig;
    }

    public void setFilterConfig(FilterConfig config) {
        // Delegates to init, so setting the config also prints the banner.
        init(config);
    }

    public void init(FilterConfig config) {
        this.filterConfig = config;
        printBanner(config.getServletContext());
    }

    public void destroy() {
        filterConfig = null;
    }

    protected boolean headerContains(HttpServletRequest request,
                                     String header, String value) {
        Enumeration accepted = request.getHeaders(header);

        while (accepted.hasMoreElements()) {
            String headerValue = (String) accepted.nextElement();

            // This is a substring match on each header value, e.g. "gzip, deflate" contains
            // "gzip"; a header with no values gives false.
            if (headerValue.indexOf(value) != -1) {
                return true;
            }
        }

        return false;
    }

}
